/*
 * Four static setters, each storing one data source in the matching field of a
 * CustomNotificationExtenderService.
 */
package com.landatro.ombroamigo.service;

import app.repository.AdviceRepository;
import app.repository.ChatRepository;
import app.repository.ConfigDataManager;
import app.repository.NotificationManager;

/**
 * Sets the fields that CustomNotificationExtenderService marks with @Inject; OmbroComponent calls these.
 */
public final class CustomNotificationExtenderServiceInjector {
  /**
   * The field names differ from the types: the ConfigDataManager lands in configSource, and the
   * repositories in chatSource and adviceSource.
   */
  public static void injectConfigDataManager(CustomNotificationExtenderService instance, ConfigDataManager configSource) {
    instance.configSource = configSource;
  }

  public static void injectChatRepository(CustomNotificationExtenderService instance, ChatRepository chatSource) {
    instance.chatSource = chatSource;
  }

  public static void injectAdviceRepository(CustomNotificationExtenderService instance, AdviceRepository adviceSource) {
    instance.adviceSource = adviceSource;
  }

  /**
   * The NotificationManager goes to notificationDataManager. No setter reads another field, so
   * they can run in any order.
   */
  public static void injectNotificationRepository(CustomNotificationExtenderService instance, NotificationManager notificationDataManager) {
    instance.notificationDataManager = notificationDataManager;
  }
}
