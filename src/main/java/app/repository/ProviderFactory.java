package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new DenounceRepository on each get(). Both providers are queried every time, and no
 * instance is kept.
 */
public final class ProviderFactory implements Factory<DenounceRepository> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  public ProviderFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public DenounceRepository get() {
    return provideDenounceRepository(this.serverRepositoryProvider, this.languageStoreProvider);
  }

  public static DenounceRepository provideDenounceRepository(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    // serverRepositoryProvider is asked before languageStoreProvider, matching DenounceRepository's
    // parameter order.
    return new DenounceRepository(serverRepositoryProvider.get(), languageStoreProvider.get());
  }

  public static ProviderFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    return new ProviderFactory(serverRepositoryProvider, languageStoreProvider);
  }
}
