package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new ChatRepository2 on each get(). Both providers are queried every time, and no
 * instance is kept.
 */
public final class AdapterFactory implements Factory<ChatRepository2> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  public AdapterFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public ChatRepository2 get() {
    return provideChatRepository2(this.serverRepositoryProvider, this.languageStoreProvider);
  }

  public static ChatRepository2 provideChatRepository2(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    // serverRepositoryProvider is asked before languageStoreProvider, in ChatRepository2's
    // parameter order.
    return new ChatRepository2(serverRepositoryProvider.get(), languageStoreProvider.get());
  }

  public static AdapterFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    return new AdapterFactory(serverRepositoryProvider, languageStoreProvider);
  }
}
