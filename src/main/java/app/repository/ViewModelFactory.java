package app.repository;

import app.advice.ServerRepository;
import app.prefs.FollowCache;
import app.prefs.LanguageStore;
import app.prefs.PaperPreferences;
import app.realtime.RealtimeClient;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new AdviceRepository on each get() from six providers. This class keeps no instance, so
 * reuse has to be arranged by whoever supplies or calls it.
 */
public final class ViewModelFactory implements b_2<AdviceRepository> {
  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<RealtimeClient> realtimeClientProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  private final a_2<PaperPreferences> preferencesProvider;

  private final a_2<FollowCache> followCacheProvider;

  private final a_2<ConfigDataManager> configDataManagerProvider;

  @Override
  public Object b() {
    return get();
  }

  public ViewModelFactory(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<RealtimeClient> realtimeClientProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider,
      final a_2<ConfigDataManager> configDataManagerProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.followCacheProvider = followCacheProvider;
    this.configDataManagerProvider = configDataManagerProvider;
  }

  public AdviceRepository get() {
    return provideAdviceRepository(this.serverRepositoryProvider, this.realtimeClientProvider, this.languageStoreProvider, this.preferencesProvider, this.followCacheProvider, this.configDataManagerProvider);
  }

  public static AdviceRepository provideAdviceRepository(
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<RealtimeClient> realtimeClientProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider,
      final a_2<ConfigDataManager> configDataManagerProvider) {
    // The six values are fetched left to right in constructor order. Adding a dependency means
    // changing the constructor, create(), get() and this call together, keeping the same position
    // in each.
    return new AdviceRepository(serverRepositoryProvider.b(), realtimeClientProvider.b(), languageStoreProvider.b(), preferencesProvider.b(), followCacheProvider.b(), configDataManagerProvider.b());
  }

  public static ViewModelFactory create(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<RealtimeClient> realtimeClientProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider,
      final a_2<ConfigDataManager> configDataManagerProvider) {
    return new ViewModelFactory(serverRepositoryProvider, realtimeClientProvider, languageStoreProvider, preferencesProvider, followCacheProvider, configDataManagerProvider);
  }
}
