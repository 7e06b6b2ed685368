/*
 * Supplies FollowCache to Dagger. get() forwards to the static provideFollowCache, which asks the
 * provider for a PaperPreferences at that moment, so whether instances share preferences is up to
 * the provider's scoping.
 */
package prefs;

import app.prefs.FollowCache;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new FollowCache on each get() from preferencesProvider. No instance is kept here.
 */
public final class FollowCacheFactory implements Factory<FollowCache> {
  /**
   * Stored by the constructor and first read when get() is called.
   */
  private final Provider<PaperPreferences> preferencesProvider;

  public FollowCacheFactory(final Provider<PaperPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public FollowCache get() {
    return provideFollowCache(this.preferencesProvider);
  }

  public static FollowCache provideFollowCache(final Provider<PaperPreferences> preferencesProvider) {
    return new FollowCache(preferencesProvider.get());
  }

  public static FollowCacheFactory create(final Provider<PaperPreferences> preferencesProvider) {
    return new FollowCacheFactory(preferencesProvider);
  }
}
