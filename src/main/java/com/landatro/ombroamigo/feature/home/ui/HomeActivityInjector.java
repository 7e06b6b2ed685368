package com.landatro.ombroamigo.feature.home.ui;

import app.account.AccountPresenter;
import app.analytics.CompositeAnalytics;

/**
 * Sets the fields that HomeActivity marks with @Inject; OmbroComponent calls these.
 */
public final class HomeActivityInjector {
  public static void injectPresenter(HomeActivity instance, AccountPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAnalytics(HomeActivity instance, CompositeAnalytics analytics) {
    instance.analytics = analytics;
  }
}
