package com.landatro.ombroamigo.feature.lockscreen.create.ui;

import app.lock.create.PasswordCreatePresenter;

/**
 * Sets the fields that LockScreenCreateActivity marks with @Inject; OmbroComponent calls these.
 */
public final class LockScreenCreateActivityInjector {
  public static void injectPresenter(LockScreenCreateActivity instance, PasswordCreatePresenter presenter) {
    instance.presenter = presenter;
  }
}
