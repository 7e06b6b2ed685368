package com.landatro.ombroamigo.feature.notification.ui;

import app.saved.SavedPresenter;

/**
 * Sets the fields that NotificationActivity marks with @Inject; OmbroComponent calls these.
 */
public final class NotificationActivityInjector {
  public static void injectPresenter(NotificationActivity instance, SavedPresenter presenter) {
    instance.presenter = presenter;
  }
}
