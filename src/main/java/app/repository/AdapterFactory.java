package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new ConversationRepository on each get(). Both providers are queried every time, and no
 * instance is kept.
 */
public final class AdapterFactory implements b_2<ConversationRepository> {
  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  @Override
  public Object b() {
    return get();
  }

  public AdapterFactory(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public ConversationRepository get() {
    return provideConversationRepository(this.serverRepositoryProvider, this.languageStoreProvider);
  }

  public static ConversationRepository provideConversationRepository(
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider) {
    // serverRepositoryProvider is asked before languageStoreProvider, in ConversationRepository's
    // parameter order.
    return new ConversationRepository(serverRepositoryProvider.b(), languageStoreProvider.b());
  }

  public static AdapterFactory create(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider) {
    return new AdapterFactory(serverRepositoryProvider, languageStoreProvider);
  }
}
