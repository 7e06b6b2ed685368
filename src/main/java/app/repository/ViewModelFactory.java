/*
 * Implements Dagger's Factory for AdviceRepository, which takes six dependencies: server
 * repository, realtime client, language store, preferences, follow cache and config data manager.
 * get() passes the stored providers to the static provideAdviceRepository, which resolves each one
 * and constructs a new AdviceRepository with them. The six final provider fields are the only
 * state, so each get() repeats every lookup. create() wraps the constructor for static callers.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.FollowCache;
import app.prefs.LanguageStore;
import app.prefs.PaperPreferences;
import app.realtime.RealtimeClient;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ViewModelFactory implements Factory<AdviceRepository> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  private final Provider<PaperPreferences> preferencesProvider;

  private final Provider<FollowCache> followCacheProvider;

  private final Provider<ConfigDataManager> configDataManagerProvider;

  /**
   * Saves the providers without calling any, so dependencies are first resolved inside get().
   */
  public ViewModelFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<RealtimeClient> realtimeClientProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider,
      final Provider<ConfigDataManager> configDataManagerProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.followCacheProvider = followCacheProvider;
    this.configDataManagerProvider = configDataManagerProvider;
  }

  public AdviceRepository get() {
    // Delegates to the static method, so the instance and static paths build the repository the
    // same way.
    return provideAdviceRepository(this.serverRepositoryProvider, this.realtimeClientProvider, this.languageStoreProvider, this.preferencesProvider, this.followCacheProvider, this.configDataManagerProvider);
  }

  public static AdviceRepository provideAdviceRepository(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<RealtimeClient> realtimeClientProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider,
      final Provider<ConfigDataManager> configDataManagerProvider) {
    // Left-to-right argument evaluation queries serverRepositoryProvider first and
    // configDataManagerProvider last. If one throws, the later providers are not asked and no
    // AdviceRepository is built.
    return new AdviceRepository(serverRepositoryProvider.get(), realtimeClientProvider.get(), languageStoreProvider.get(), preferencesProvider.get(), followCacheProvider.get(), configDataManagerProvider.get());
  }

  public static ViewModelFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<RealtimeClient> realtimeClientProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider,
      final Provider<ConfigDataManager> configDataManagerProvider) {
    // Same as the constructor, with the providers in identical order.
    return new ViewModelFactory(serverRepositoryProvider, realtimeClientProvider, languageStoreProvider, preferencesProvider, followCacheProvider, configDataManagerProvider);
  }
}
