/*
 * Supplies LimitStore to Dagger. get() forwards to the static provideLimitStore, which pulls a
 * PaperPreferences from the provider at call time, so sharing of preferences between stores
 * follows that provider's scoping.
 */
package prefs;

import app.prefs.LimitStore;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new LimitStore on each get() from preferencesProvider. No instance is kept here.
 */
public final class LimitStoreFactory implements Factory<LimitStore> {
  /**
   * Never read at construction, only inside each get() call.
   */
  private final Provider<PaperPreferences> preferencesProvider;

  public LimitStoreFactory(final Provider<PaperPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public LimitStore get() {
    return provideLimitStore(this.preferencesProvider);
  }

  public static LimitStore provideLimitStore(final Provider<PaperPreferences> preferencesProvider) {
    return new LimitStore(preferencesProvider.get());
  }

  public static LimitStoreFactory create(final Provider<PaperPreferences> preferencesProvider) {
    return new LimitStoreFactory(preferencesProvider);
  }
}
