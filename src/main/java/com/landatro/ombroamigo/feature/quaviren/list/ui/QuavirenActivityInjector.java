package com.landatro.ombroamigo.feature.quaviren.list.ui;

import app.moderation.list.QuavirenListPresenter;

/**
 * Sets the fields that QuavirenActivity marks with @Inject; OmbroComponent calls these.
 */
public final class QuavirenActivityInjector {
  public static void injectPresenter(QuavirenActivity instance, QuavirenListPresenter presenter) {
    instance.presenter = presenter;
  }
}
