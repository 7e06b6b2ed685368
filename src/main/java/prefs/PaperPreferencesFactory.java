/*
 * Supplies PaperPreferences to Dagger. get() forwards to the static providePaperPreferences, which
 * builds the object from the Context the provider returns at call time. The store factories in
 * this package then take their PaperPreferences from a provider of this type.
 */
package prefs;

import android.content.Context;

import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new PaperPreferences on each get() from contextProvider. No instance is kept here.
 */
public final class PaperPreferencesFactory implements Factory<PaperPreferences> {
  /**
   * Asked for a Context on each get(), not when the factory is built.
   */
  private final Provider<Context> contextProvider;

  public PaperPreferencesFactory(final Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public PaperPreferences get() {
    return providePaperPreferences(this.contextProvider);
  }

  public static PaperPreferences providePaperPreferences(final Provider<Context> contextProvider) {
    return new PaperPreferences(contextProvider.get());
  }

  public static PaperPreferencesFactory create(final Provider<Context> contextProvider) {
    return new PaperPreferencesFactory(contextProvider);
  }
}
