/*
 * Implements Dagger's Factory for ChatRepository from four inputs: server repository, realtime
 * client, language store and preferences. get() hands its stored providers to the static
 * provideChatRepository, which resolves each one and passes them to the constructor, producing a
 * newly constructed repository per call. create() is a static alias for the constructor.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;
import app.prefs.PaperPreferences;
import app.realtime.RealtimeClient;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class StoreFactory implements Factory<ChatRepository> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  private final Provider<PaperPreferences> preferencesProvider;

  /**
   * Stores the providers without querying them, so nothing is resolved until get().
   */
  public StoreFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<RealtimeClient> realtimeClientProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.realtimeClientProvider = realtimeClientProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public ChatRepository get() {
    return provideChatRepository(this.serverRepositoryProvider, this.realtimeClientProvider, this.languageStoreProvider, this.preferencesProvider);
  }

  public static ChatRepository provideChatRepository(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<RealtimeClient> realtimeClientProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider) {
    // Arguments are evaluated left to right, so the realtime client is fetched after the server
    // repository and before the language store and preferences. An exception from any provider
    // leaves the constructor uncalled.
    return new ChatRepository(serverRepositoryProvider.get(), realtimeClientProvider.get(), languageStoreProvider.get(), preferencesProvider.get());
  }

  public static StoreFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<RealtimeClient> realtimeClientProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<PaperPreferences> preferencesProvider) {
    return new StoreFactory(serverRepositoryProvider, realtimeClientProvider, languageStoreProvider, preferencesProvider);
  }
}
