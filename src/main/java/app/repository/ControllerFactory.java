/*
 * Implements Dagger's Factory for BlockRepository. get() forwards its four stored providers to the
 * static provideBlockRepository, which resolves each one and passes the values to a new
 * BlockRepository. Nothing is kept between calls, so every get() asks all four providers again and
 * builds a fresh repository. create() is a static alias for the constructor.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.BlockCache;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ControllerFactory implements Factory<BlockRepository> {
  private final Provider<ConfigDataManager> configDataManagerProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<BlockCache> blockCacheProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  /**
   * Stores the providers without calling them, so constructing the factory resolves no dependency.
   */
  public ControllerFactory(final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<BlockCache> blockCacheProvider, final Provider<LanguageStore> languageStoreProvider) {
    this.configDataManagerProvider = configDataManagerProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.blockCacheProvider = blockCacheProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public BlockRepository get() {
    return provideBlockRepository(this.configDataManagerProvider, this.serverRepositoryProvider, this.blockCacheProvider, this.languageStoreProvider);
  }

  public static BlockRepository provideBlockRepository(
      final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<BlockCache> blockCacheProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    // Arguments are evaluated left to right, so the config data manager is queried first and the
    // language store last. This order follows the constructor's parameters.
    return new BlockRepository(configDataManagerProvider.get(), serverRepositoryProvider.get(), blockCacheProvider.get(), languageStoreProvider.get());
  }

  public static ControllerFactory create(final Provider<ConfigDataManager> configDataManagerProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<BlockCache> blockCacheProvider, final Provider<LanguageStore> languageStoreProvider) {
    return new ControllerFactory(configDataManagerProvider, serverRepositoryProvider, blockCacheProvider, languageStoreProvider);
  }
}
