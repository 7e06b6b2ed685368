/*
 * Implements Dagger's Factory for an OkHttp Interceptor in three steps. get() hands its fields to
 * provideAuthInterceptor, which resolves the PaperPreferences, and checkedAuthInterceptor then
 * passes them to the module and checks the result.
 */
package app.factory;

import app.prefs.PaperPreferences;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Interceptor;

/**
 * Supplies an Interceptor built by NetworkModule.provideAuthInterceptor from the PaperPreferences
 * that preferencesProvider gives. Nothing is cached, so every get() asks both again.
 */
public final class SettingsFactory implements dagger.internal.Factory<Interceptor> {
  private final NetworkModule module;

  private final Provider<PaperPreferences> preferencesProvider;

  public SettingsFactory(final NetworkModule module,
      final Provider<PaperPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public Interceptor get() {
    return provideAuthInterceptor(this.module, this.preferencesProvider);
  }

  public static Interceptor provideAuthInterceptor(final NetworkModule module,
      final Provider<PaperPreferences> preferencesProvider) {
    // The preferences are fetched before the module is called, so an exception from
    // preferencesProvider stops the call before provideAuthInterceptor runs.
    return checkedAuthInterceptor(module, preferencesProvider.get());
  }

  public static SettingsFactory create(final NetworkModule module,
      final Provider<PaperPreferences> preferencesProvider) {
    return new SettingsFactory(module, preferencesProvider);
  }

  public static Interceptor checkedAuthInterceptor(final NetworkModule module,
      final PaperPreferences preferences) {
    // Rejects a null Interceptor by throwing a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideAuthInterceptor(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
