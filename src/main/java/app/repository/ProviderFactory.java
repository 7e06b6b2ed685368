/*
 * Implements Dagger's Factory for UserRepository. get() passes the server repository and language
 * store providers to the static provideDenounceRepository, which resolves both and constructs a
 * new UserRepository.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProviderFactory implements Factory<UserRepository> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  /**
   * Stores both providers unresolved.
   */
  public ProviderFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public UserRepository get() {
    return provideDenounceRepository(this.serverRepositoryProvider, this.languageStoreProvider);
  }

  public static UserRepository provideDenounceRepository(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    // Arguments are evaluated left to right, so the server repository is fetched before the
    // language store. Each get() builds another UserRepository.
    return new UserRepository(serverRepositoryProvider.get(), languageStoreProvider.get());
  }

  public static ProviderFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    return new ProviderFactory(serverRepositoryProvider, languageStoreProvider);
  }
}
