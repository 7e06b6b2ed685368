/*
 * Implements Dagger's Factory for ConfigDataManager. get() forwards the preferences and limit
 * store providers to provideConfigDataManager, which resolves both and passes them to a new
 * ConfigDataManager.
 */
package app.repository;

import app.prefs.LimitStore;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ManagerFactory implements Factory<ConfigDataManager> {
  private final Provider<PaperPreferences> preferencesProvider;

  private final Provider<LimitStore> limitStoreProvider;

  public ManagerFactory(final Provider<PaperPreferences> preferencesProvider,
      final Provider<LimitStore> limitStoreProvider) {
    this.preferencesProvider = preferencesProvider;
    this.limitStoreProvider = limitStoreProvider;
  }

  public ConfigDataManager get() {
    return provideConfigDataManager(this.preferencesProvider, this.limitStoreProvider);
  }

  public static ConfigDataManager provideConfigDataManager(
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<LimitStore> limitStoreProvider) {
    // Arguments are evaluated left to right, so the preferences are fetched before the limit
    // store. An exception from either one stops construction.
    return new ConfigDataManager(preferencesProvider.get(), limitStoreProvider.get());
  }

  public static ManagerFactory create(final Provider<PaperPreferences> preferencesProvider,
      final Provider<LimitStore> limitStoreProvider) {
    return new ManagerFactory(preferencesProvider, limitStoreProvider);
  }
}
