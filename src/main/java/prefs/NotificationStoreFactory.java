/*
 * Supplies NotificationStore to Dagger. get() forwards to the static provideNotificationStore,
 * which pulls a PaperPreferences from the provider when called, so whether several stores work on
 * one preferences object depends on how that provider is scoped.
 */
package prefs;

import app.prefs.NotificationStore;
import app.prefs.PaperPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new NotificationStore on each get() from preferencesProvider. No instance is kept here.
 */
public final class NotificationStoreFactory implements Factory<NotificationStore> {
  /**
   * The constructor only stores this provider; it is read inside each get() call.
   */
  private final Provider<PaperPreferences> preferencesProvider;

  public NotificationStoreFactory(final Provider<PaperPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public NotificationStore get() {
    return provideNotificationStore(this.preferencesProvider);
  }

  public static NotificationStore provideNotificationStore(final Provider<PaperPreferences> preferencesProvider) {
    return new NotificationStore(preferencesProvider.get());
  }

  public static NotificationStoreFactory create(final Provider<PaperPreferences> preferencesProvider) {
    return new NotificationStoreFactory(preferencesProvider);
  }
}
