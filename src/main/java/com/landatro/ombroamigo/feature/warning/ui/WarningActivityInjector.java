package com.landatro.ombroamigo.feature.warning.ui;

import warning.WarningPresenter;

/**
 * Sets the fields that WarningActivity marks with @Inject; OmbroComponent calls these.
 */
public final class WarningActivityInjector {
  public static void injectPresenter(WarningActivity instance, WarningPresenter presenter) {
    instance.presenter = presenter;
  }
}
