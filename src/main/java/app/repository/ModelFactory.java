package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new TranslationRepository on every get(). This class stores no instance, so any sharing
 * has to come from the caller or the providers.
 */
public final class ModelFactory implements b_2<TranslationRepository> {
  private final a_2<ServerRepository> cacheProvider;

  private final a_2<LanguageStore> repositoryProvider;

  @Override
  public Object b() {
    return get();
  }

  public ModelFactory(final a_2<ServerRepository> cacheProvider,
      final a_2<LanguageStore> repositoryProvider) {
    this.cacheProvider = cacheProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public TranslationRepository get() {
    return provideTranslationRepository(this.cacheProvider, this.repositoryProvider);
  }

  public static TranslationRepository provideTranslationRepository(
      final a_2<ServerRepository> cacheProvider,
      final a_2<LanguageStore> repositoryProvider) {
    // cacheProvider is asked before repositoryProvider, which matches the constructor's parameter
    // order.
    return new TranslationRepository(cacheProvider.b(), repositoryProvider.b());
  }

  public static ModelFactory create(final a_2<ServerRepository> cacheProvider,
      final a_2<LanguageStore> repositoryProvider) {
    return new ModelFactory(cacheProvider, repositoryProvider);
  }
}
