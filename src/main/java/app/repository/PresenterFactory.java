/*
 * Implements Dagger's Factory for CategoryRepository, which is built from a server repository,
 * language store, config data manager and category cache. get() forwards the four stored providers
 * to the static provideCategoryRepository, which resolves each one and calls the constructor, so
 * every call yields a newly constructed repository. create() is the static counterpart of the
 * constructor.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.CategoryCache;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PresenterFactory implements Factory<CategoryRepository> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  private final Provider<ConfigDataManager> configDataManagerProvider;

  private final Provider<CategoryCache> categoryCacheProvider;

  /**
   * Only stores the providers; nothing is resolved until get().
   */
  public PresenterFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<CategoryCache> categoryCacheProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.configDataManagerProvider = configDataManagerProvider;
    this.categoryCacheProvider = categoryCacheProvider;
  }

  public CategoryRepository get() {
    return provideCategoryRepository(this.serverRepositoryProvider, this.languageStoreProvider, this.configDataManagerProvider, this.categoryCacheProvider);
  }

  public static CategoryRepository provideCategoryRepository(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<CategoryCache> categoryCacheProvider) {
    // Left-to-right evaluation asks serverRepositoryProvider first and categoryCacheProvider last.
    // An exception from any provider ends the call before the constructor runs.
    return new CategoryRepository(serverRepositoryProvider.get(), languageStoreProvider.get(), configDataManagerProvider.get(), categoryCacheProvider.get());
  }

  public static PresenterFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<CategoryCache> categoryCacheProvider) {
    // Takes the providers in the same order as the constructor.
    return new PresenterFactory(serverRepositoryProvider, languageStoreProvider, configDataManagerProvider, categoryCacheProvider);
  }
}
