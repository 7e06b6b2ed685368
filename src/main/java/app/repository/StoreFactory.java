package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;
import app.prefs.PaperPreferences;
import app.realtime.RealtimeClient;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new ChatRepository on each get() from four providers. Nothing is stored here, so
 * repeated calls return distinct objects.
 */
public final class StoreFactory implements b_2<ChatRepository> {
  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<RealtimeClient> realtimeClientProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  private final a_2<PaperPreferences> preferencesProvider;

  @Override
  public Object b() {
    return get();
  }

  public StoreFactory(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<RealtimeClient> realtimeClientProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public ChatRepository get() {
    return provideChatRepository(this.serverRepositoryProvider, this.realtimeClientProvider, this.languageStoreProvider, this.preferencesProvider);
  }

  public static ChatRepository provideChatRepository(
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<RealtimeClient> realtimeClientProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider) {
    // The providers are asked left to right, from serverRepositoryProvider to preferencesProvider,
    // matching ChatRepository's parameters. Change the constructor, create(), get() and this call
    // together.
    return new ChatRepository(serverRepositoryProvider.b(), realtimeClientProvider.b(), languageStoreProvider.b(), preferencesProvider.b());
  }

  public static StoreFactory create(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<RealtimeClient> realtimeClientProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<PaperPreferences> preferencesProvider) {
    return new StoreFactory(serverRepositoryProvider, realtimeClientProvider, languageStoreProvider, preferencesProvider);
  }
}
