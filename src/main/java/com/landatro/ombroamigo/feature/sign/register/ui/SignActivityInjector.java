package com.landatro.ombroamigo.feature.sign.register.ui;

import app.analytics.CompositeAnalytics;
import app.sign.SignPresenter;

/**
 * Sets the fields that SignActivity marks with @Inject; OmbroComponent calls these.
 */
public final class SignActivityInjector {
  public static void injectPresenter(SignActivity instance, SignPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAnalytics(SignActivity instance, CompositeAnalytics analytics) {
    instance.analytics = analytics;
  }
}
