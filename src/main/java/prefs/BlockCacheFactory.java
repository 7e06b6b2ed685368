/*
 * Supplies BlockCache to Dagger. Both get() and the static provideBlockCache build one from a
 * PaperPreferences drawn from the provider at call time, so whether caches share preferences
 * depends on that provider's own scoping.
 */
package prefs;

import app.prefs.BlockCache;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new BlockCache on each get() from preferencesProvider. No instance is kept here.
 */
public final class BlockCacheFactory implements Factory<BlockCache> {
  /**
   * Read on each get() and never at construction; the constructor only stores it.
   */
  private final Provider<PaperPreferences> preferencesProvider;

  public BlockCacheFactory(final Provider<PaperPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public BlockCache get() {
    return provideBlockCache(this.preferencesProvider);
  }

  public static BlockCache provideBlockCache(final Provider<PaperPreferences> preferencesProvider) {
    return new BlockCache(preferencesProvider.get());
  }

  public static BlockCacheFactory create(final Provider<PaperPreferences> preferencesProvider) {
    return new BlockCacheFactory(preferencesProvider);
  }
}
