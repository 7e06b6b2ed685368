package app.repository;

import app.advice.ServerRepository;
import app.prefs.BlockCache;
import app.prefs.LanguageStore;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new BlockRepository on each get(). The four providers are queried every time, and
 * nothing is cached here.
 */
public final class ControllerFactory implements b_2<BlockRepository> {
  private final a_2<ConfigDataManager> configDataManagerProvider;

  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<BlockCache> blockCacheProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  @Override
  public Object b() {
    return get();
  }

  public ControllerFactory(final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<BlockCache> blockCacheProvider, final a_2<LanguageStore> languageStoreProvider) {
    this.configDataManagerProvider = configDataManagerProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.blockCacheProvider = blockCacheProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public BlockRepository get() {
    return provideBlockRepository(this.configDataManagerProvider, this.serverRepositoryProvider, this.blockCacheProvider, this.languageStoreProvider);
  }

  public static BlockRepository provideBlockRepository(
      final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<BlockCache> blockCacheProvider,
      final a_2<LanguageStore> languageStoreProvider) {
    // Values are fetched in constructor parameter order, starting with configDataManagerProvider.
    // A new dependency must be threaded through the constructor, create(), get() and this call in
    // the same position.
    return new BlockRepository(configDataManagerProvider.b(), serverRepositoryProvider.b(), blockCacheProvider.b(), languageStoreProvider.b());
  }

  public static ControllerFactory create(final a_2<ConfigDataManager> configDataManagerProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<BlockCache> blockCacheProvider, final a_2<LanguageStore> languageStoreProvider) {
    return new ControllerFactory(configDataManagerProvider, serverRepositoryProvider, blockCacheProvider, languageStoreProvider);
  }
}
