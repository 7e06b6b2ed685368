/*
 * Implements Dagger's Factory for UserAccountManager from six providers: config data manager,
 * advertising ID repository, server repository, language store, preferences and follow cache.
 * get() hands the stored providers to the static provideUserAccountManager, which resolves each
 * one and calls the UserAccountManager constructor, so every get() yields a newly constructed
 * object. The static methods let the same construction run without a factory instance.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.FollowCache;
import app.prefs.LanguageStore;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HandlerFactory implements Factory<UserAccountManager> {
  private final Provider<ConfigDataManager> configDataManagerProvider;

  private final Provider<AdvertisingIdRepository> advertisingIdRepositoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  private final Provider<PaperPreferences> preferencesProvider;

  private final Provider<FollowCache> followCacheProvider;

  /**
   * Keeps the providers unresolved; the first lookups happen in get(), not here.
   */
  public HandlerFactory(final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<AdvertisingIdRepository> advertisingIdRepositoryProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider) {
    this.configDataManagerProvider = configDataManagerProvider;
    this.advertisingIdRepositoryProvider = advertisingIdRepositoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.followCacheProvider = followCacheProvider;
  }

  public UserAccountManager get() {
    // Delegates to the static method, so both paths build the manager the same way.
    return provideUserAccountManager(this.configDataManagerProvider, this.advertisingIdRepositoryProvider, this.serverRepositoryProvider, this.languageStoreProvider, this.preferencesProvider, this.followCacheProvider);
  }

  public static UserAccountManager provideUserAccountManager(
      final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<AdvertisingIdRepository> advertisingIdRepositoryProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider) {
    // Arguments are evaluated left to right, so configDataManagerProvider is queried first and
    // followCacheProvider last. If one throws, the later providers are never asked and no
    // UserAccountManager is created.
    return new UserAccountManager(configDataManagerProvider.get(), advertisingIdRepositoryProvider.get(), serverRepositoryProvider.get(), languageStoreProvider.get(), preferencesProvider.get(), followCacheProvider.get());
  }

  public static HandlerFactory create(final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<AdvertisingIdRepository> advertisingIdRepositoryProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider) {
    // Same as calling the constructor with the six providers in this order.
    return new HandlerFactory(configDataManagerProvider, advertisingIdRepositoryProvider, serverRepositoryProvider, languageStoreProvider, preferencesProvider, followCacheProvider);
  }
}
