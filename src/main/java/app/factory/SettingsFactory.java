package app.factory;

import app.prefs.PaperPreferences;

import gk.d_2;
import hq.a_2;
import ib.u_2;

/**
 * Supplies a u_2 built by NetworkModule.provideAuthInterceptor from the PaperPreferences that
 * preferencesProvider gives. Nothing is cached, so every get() asks both again.
 */
public final class SettingsFactory implements gk.b_2<u_2> {
  private final NetworkModule module;

  private final a_2<PaperPreferences> preferencesProvider;

  @Override
  public Object b() {
    return get();
  }

  public SettingsFactory(final NetworkModule module,
      final a_2<PaperPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public u_2 get() {
    return provideSettings(this.module, this.preferencesProvider);
  }

  public static u_2 provideSettings(final NetworkModule module,
      final a_2<PaperPreferences> preferencesProvider) {
    return checkedSettings(module, preferencesProvider.b());
  }

  public static SettingsFactory create(final NetworkModule module,
      final a_2<PaperPreferences> preferencesProvider) {
    return new SettingsFactory(module, preferencesProvider);
  }

  /**
   * Callers that already hold preferences can use this static form and skip the provider.
   */
  public static u_2 checkedSettings(final NetworkModule module,
      final PaperPreferences preferences) {
    return d_2.a(module.provideAuthInterceptor(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
