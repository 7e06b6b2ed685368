package com.landatro.ombroamigo.feature.sign.login.ui;

import app.login.LoginPresenter;

/**
 * Sets the fields that LoginActivity marks with @Inject; OmbroComponent calls these.
 */
public final class LoginActivityInjector {
  public static void injectPresenter(LoginActivity instance, LoginPresenter presenter) {
    instance.presenter = presenter;
  }
}
