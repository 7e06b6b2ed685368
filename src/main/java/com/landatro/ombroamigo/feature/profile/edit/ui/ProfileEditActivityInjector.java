package com.landatro.ombroamigo.feature.profile.edit.ui;

import app.settings.SettingsPresenter;

/**
 * Sets the fields that ProfileEditActivity marks with @Inject; OmbroComponent calls these.
 */
public final class ProfileEditActivityInjector {
  public static void injectPresenter(ProfileEditActivity instance, SettingsPresenter presenter) {
    instance.presenter = presenter;
  }
}
