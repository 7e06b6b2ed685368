/*
 * Supplies CategoryCache to Dagger. get() and the static provideCategoryCache build it the same
 * way, from the PaperPreferences the provider returns when called, so sharing between caches
 * follows that provider's own scoping.
 */
package prefs;

import app.prefs.CategoryCache;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new CategoryCache on each get() from preferencesProvider. No instance is kept here.
 */
public final class CategoryCacheFactory implements Factory<CategoryCache> {
  /**
   * Only stored by the constructor; it is asked for its value on each get().
   */
  private final Provider<PaperPreferences> preferencesProvider;

  public CategoryCacheFactory(final Provider<PaperPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public CategoryCache get() {
    return provideCategoryCache(this.preferencesProvider);
  }

  public static CategoryCache provideCategoryCache(final Provider<PaperPreferences> preferencesProvider) {
    return new CategoryCache(preferencesProvider.get());
  }

  public static CategoryCacheFactory create(final Provider<PaperPreferences> preferencesProvider) {
    return new CategoryCacheFactory(preferencesProvider);
  }
}
