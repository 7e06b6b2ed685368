package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new TranslationRepository on every get(). This class stores no instance, so any sharing
 * has to come from the caller or the providers.
 */
public final class ModelFactory implements Factory<TranslationRepository> {
  private final Provider<ServerRepository> cacheProvider;

  private final Provider<LanguageStore> repositoryProvider;

  public ModelFactory(final Provider<ServerRepository> cacheProvider,
      final Provider<LanguageStore> repositoryProvider) {
    this.cacheProvider = cacheProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public TranslationRepository get() {
    return provideTranslationRepository(this.cacheProvider, this.repositoryProvider);
  }

  public static TranslationRepository provideTranslationRepository(
      final Provider<ServerRepository> cacheProvider,
      final Provider<LanguageStore> repositoryProvider) {
    // cacheProvider is asked before repositoryProvider, which matches the constructor's parameter
    // order.
    return new TranslationRepository(cacheProvider.get(), repositoryProvider.get());
  }

  public static ModelFactory create(final Provider<ServerRepository> cacheProvider,
      final Provider<LanguageStore> repositoryProvider) {
    return new ModelFactory(cacheProvider, repositoryProvider);
  }
}
