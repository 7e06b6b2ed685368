package app.repository;

import app.prefs.LimitStore;
import app.prefs.PaperPreferences;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new ConfigDataManager on each get(). Other factories here take ConfigDataManager
 * through a provider, so whether they share one instance depends on that provider, not on this
 * class.
 */
public final class ManagerFactory implements b_2<ConfigDataManager> {
  private final a_2<PaperPreferences> preferencesProvider;

  private final a_2<LimitStore> limitStoreProvider;

  @Override
  public Object b() {
    return get();
  }

  public ManagerFactory(final a_2<PaperPreferences> preferencesProvider,
      final a_2<LimitStore> limitStoreProvider) {
    this.preferencesProvider = preferencesProvider;
    this.limitStoreProvider = limitStoreProvider;
  }

  public ConfigDataManager get() {
    return provideConfigDataManager(this.preferencesProvider, this.limitStoreProvider);
  }

  public static ConfigDataManager provideConfigDataManager(
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<LimitStore> limitStoreProvider) {
    // preferencesProvider is asked before limitStoreProvider, in constructor order.
    return new ConfigDataManager(preferencesProvider.b(), limitStoreProvider.b());
  }

  public static ManagerFactory create(final a_2<PaperPreferences> preferencesProvider,
      final a_2<LimitStore> limitStoreProvider) {
    return new ManagerFactory(preferencesProvider, limitStoreProvider);
  }
}
