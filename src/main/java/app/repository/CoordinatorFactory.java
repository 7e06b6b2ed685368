package app.repository;

import app.advice.ServerRepository;
import app.prefs.FollowCache;
import app.prefs.LanguageStore;
import app.prefs.NotificationStore;
import app.prefs.PaperPreferences;

import com.landatro.ombroamigo.util.EventBus;

import gk.b_2;
import hq.a_2;

/**
 * Builds a new NotificationManager on each get() from six providers, including the EventBus. No
 * instance is held, so repeated calls return distinct managers unless the caller reuses one.
 */
public final class CoordinatorFactory implements b_2<NotificationManager> {
  private final a_2<NotificationStore> notificationStoreProvider;

  private final a_2<PaperPreferences> preferencesProvider;

  private final a_2<FollowCache> followCacheProvider;

  private final a_2<ServerRepository> serverRepositoryProvider;

  private final a_2<LanguageStore> languageStoreProvider;

  private final a_2<EventBus> eventBusProvider;

  @Override
  public Object b() {
    return get();
  }

  public CoordinatorFactory(final a_2<NotificationStore> notificationStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<EventBus> eventBusProvider) {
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
      final a_2<NotificationStore> notificationStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<EventBus> eventBusProvider) {
    // Values are fetched left to right in constructor order, starting with
    // notificationStoreProvider. Adding or moving a dependency means updating the constructor,
    // create(), get() and this call in step.
    return new NotificationManager(notificationStoreProvider.b(), preferencesProvider.b(), followCacheProvider.b(), serverRepositoryProvider.b(), languageStoreProvider.b(), eventBusProvider.b());
  }

  public static CoordinatorFactory create(final a_2<NotificationStore> notificationStoreProvider,
      final a_2<PaperPreferences> preferencesProvider,
      final a_2<FollowCache> followCacheProvider,
      final a_2<ServerRepository> serverRepositoryProvider,
      final a_2<LanguageStore> languageStoreProvider,
      final a_2<EventBus> eventBusProvider) {
    return new CoordinatorFactory(notificationStoreProvider, preferencesProvider, followCacheProvider, serverRepositoryProvider, languageStoreProvider, eventBusProvider);
  }
}
