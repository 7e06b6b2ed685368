package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new UserRepository on each get(). Both providers are queried every time, and no
 * instance is kept.
 */
public final class ProviderFactory implements b_2<UserRepository> {
  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  @Override
  public Object b() {
    return get();
  }

  public ProviderFactory(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public UserRepository get() {
    return provideUserRepository(this.serverRepositoryProvider, this.languageStoreProvider);
  }

  public static UserRepository provideUserRepository(
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider) {
    // serverRepositoryProvider is asked before languageStoreProvider, matching UserRepository's
    // parameter order.
    return new UserRepository(serverRepositoryProvider.b(), languageStoreProvider.b());
  }

  public static ProviderFactory create(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider) {
    return new ProviderFactory(serverRepositoryProvider, languageStoreProvider);
  }
}
