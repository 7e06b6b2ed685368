package app.repository;

import app.advice.ServerRepository;
import app.prefs.CategoryCache;
import app.prefs.LanguageStore;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new CategoryRepository on each get() from four providers. No instance is held, so
 * repeated calls return distinct objects.
 */
public final class PresenterFactory implements b_2<CategoryRepository> {
  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  private final a_2<ConfigDataManager> configDataManagerProvider;

  private final a_2<CategoryCache> categoryCacheProvider;

  @Override
  public Object b() {
    return get();
  }

  public PresenterFactory(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<CategoryCache> categoryCacheProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.configDataManagerProvider = configDataManagerProvider;
    this.categoryCacheProvider = categoryCacheProvider;
  }

  public CategoryRepository get() {
    return provideCategoryRepository(this.serverRepositoryProvider, this.languageStoreProvider, this.configDataManagerProvider, this.categoryCacheProvider);
  }

  public static CategoryRepository provideCategoryRepository(
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<CategoryCache> categoryCacheProvider) {
    // Arguments are fetched left to right to match CategoryRepository's parameter order. Keep the
    // constructor, create(), get() and this call aligned when adding or reordering a dependency.
    return new CategoryRepository(serverRepositoryProvider.b(), languageStoreProvider.b(), configDataManagerProvider.b(), categoryCacheProvider.b());
  }

  public static PresenterFactory create(final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<CategoryCache> categoryCacheProvider) {
    return new PresenterFactory(serverRepositoryProvider, languageStoreProvider, configDataManagerProvider, categoryCacheProvider);
  }
}
