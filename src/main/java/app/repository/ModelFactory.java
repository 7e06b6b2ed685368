/*
 * Implements Dagger's Factory for TranslationRepository. get() passes the server repository and
 * language store providers to the static provideTranslationRepository, which resolves both and
 * constructs a new repository. Only the two final provider fields are held, so each get() repeats
 * both lookups and builds another object. create() wraps the constructor for static use.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ModelFactory implements Factory<TranslationRepository> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  /**
   * Saves the providers without calling them, so resolution is deferred to get().
   */
  public ModelFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public TranslationRepository get() {
    return provideTranslationRepository(this.serverRepositoryProvider, this.languageStoreProvider);
  }

  public static TranslationRepository provideTranslationRepository(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    // serverRepositoryProvider is asked before languageStoreProvider, which matches the constructor's parameter
    // order.
    return new TranslationRepository(serverRepositoryProvider.get(), languageStoreProvider.get());
  }

  public static ModelFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    return new ModelFactory(serverRepositoryProvider, languageStoreProvider);
  }
}
