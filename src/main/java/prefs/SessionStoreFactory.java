/*
 * Supplies LanguageStore to Dagger. get() forwards to the static provideLanguageStore, which
 * builds the store from the PaperPreferences the provider returns when called, so sharing between
 * stores depends on that provider's scoping.
 */
package prefs;

import app.prefs.LanguageStore;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new LanguageStore on each get() from preferencesProvider. No instance is kept here.
 */
public final class SessionStoreFactory implements Factory<LanguageStore> {
  /**
   * Stored by the constructor and read only inside get() calls.
   */
  private final Provider<PaperPreferences> preferencesProvider;

  public SessionStoreFactory(final Provider<PaperPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public LanguageStore get() {
    return provideLanguageStore(this.preferencesProvider);
  }

  public static LanguageStore provideLanguageStore(final Provider<PaperPreferences> preferencesProvider) {
    return new LanguageStore(preferencesProvider.get());
  }

  public static SessionStoreFactory create(final Provider<PaperPreferences> preferencesProvider) {
    return new SessionStoreFactory(preferencesProvider);
  }
}
