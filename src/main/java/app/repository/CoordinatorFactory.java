/*
 * Implements Dagger's Factory for NotificationManager, which takes six dependencies: notification
 * store, preferences, follow cache, server repository, language store and event bus. get() passes
 * the stored providers to the static provideNotificationManager, which resolves each one and
 * constructs a new NotificationManager with them. The six final provider fields are the only
 * state, so each get() repeats all six lookups. create() simply wraps the constructor.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.FollowCache;
import app.prefs.LanguageStore;
import app.prefs.NotificationStore;
import app.prefs.PaperPreferences;

import com.landatro.ombroamigo.util.EventBus;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CoordinatorFactory implements Factory<NotificationManager> {
  private final Provider<NotificationStore> notificationStoreProvider;

  private final Provider<PaperPreferences> preferencesProvider;

  private final Provider<FollowCache> followCacheProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  private final Provider<EventBus> eventBusProvider;

  /**
   * Only saves references and calls no provider here, so dependencies are first resolved on get().
   */
  public CoordinatorFactory(final Provider<NotificationStore> notificationStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<EventBus> eventBusProvider) {
    this.notificationStoreProvider = notificationStoreProvider;
    this.preferencesProvider = preferencesProvider;
    this.followCacheProvider = followCacheProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
    this.eventBusProvider = eventBusProvider;
  }

  public NotificationManager get() {
    return provideNotificationManager(this.notificationStoreProvider, this.preferencesProvider, this.followCacheProvider, this.serverRepositoryProvider, this.languageStoreProvider, this.eventBusProvider);
  }

  public static NotificationManager provideNotificationManager(
      final Provider<NotificationStore> notificationStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<EventBus> eventBusProvider) {
    // Left-to-right argument evaluation queries notificationStoreProvider first and
    // eventBusProvider last. An exception from any provider aborts the call before the constructor
    // runs and leaves the earlier results unused.
    return new NotificationManager(notificationStoreProvider.get(), preferencesProvider.get(), followCacheProvider.get(), serverRepositoryProvider.get(), languageStoreProvider.get(), eventBusProvider.get());
  }

  public static CoordinatorFactory create(final Provider<NotificationStore> notificationStoreProvider,
      final Provider<PaperPreferences> preferencesProvider,
      final Provider<FollowCache> followCacheProvider,
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider,
      final Provider<EventBus> eventBusProvider) {
    // Static equivalent of the constructor, taking the same six providers in the same order.
    return new CoordinatorFactory(notificationStoreProvider, preferencesProvider, followCacheProvider, serverRepositoryProvider, languageStoreProvider, eventBusProvider);
  }
}
