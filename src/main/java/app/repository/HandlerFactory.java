package app.repository;

import app.advice.ServerRepository;
import app.prefs.FollowCache;
import app.prefs.LanguageStore;
import app.prefs.PaperPreferences;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new UserAccountManager on each get() from six providers, including
 * AdvertisingIdRepository. Nothing is cached here, so every call queries all six again.
 */
public final class HandlerFactory implements b_2<UserAccountManager> {
  private final a_2<ConfigDataManager> configDataManagerProvider;

  private final a_2<AdvertisingIdRepository> advertisingIdRepositoryProvider;

  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  private final a_2<PaperPreferences> preferencesProvider;

  private final a_2<FollowCache> followCacheProvider;

  @Override
  public Object b() {
    return get();
  }

  public HandlerFactory(final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<AdvertisingIdRepository> advertisingIdRepositoryProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider) {
    this.configDataManagerProvider = configDataManagerProvider;
    this.advertisingIdRepositoryProvider = advertisingIdRepositoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.followCacheProvider = followCacheProvider;
  }

  public UserAccountManager get() {
    return provideUserAccountManager(this.configDataManagerProvider, this.advertisingIdRepositoryProvider, this.serverRepositoryProvider, this.languageStoreProvider, this.preferencesProvider, this.followCacheProvider);
  }

  public static UserAccountManager provideUserAccountManager(
      final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<AdvertisingIdRepository> advertisingIdRepositoryProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider) {
    // Arguments are evaluated left to right, so configDataManagerProvider is asked first and
    // followCacheProvider last. Keep the constructor, create(), get() and this call aligned when
    // the dependency list changes.
    return new UserAccountManager(configDataManagerProvider.b(), advertisingIdRepositoryProvider.b(), serverRepositoryProvider.b(), languageStoreProvider.b(), preferencesProvider.b(), followCacheProvider.b());
  }

  public static HandlerFactory create(final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<AdvertisingIdRepository> advertisingIdRepositoryProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider) {
    return new HandlerFactory(configDataManagerProvider, advertisingIdRepositoryProvider, serverRepositoryProvider, languageStoreProvider, preferencesProvider, followCacheProvider);
  }
}
