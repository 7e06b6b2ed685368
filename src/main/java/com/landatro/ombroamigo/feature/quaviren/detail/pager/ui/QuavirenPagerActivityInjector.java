package com.landatro.ombroamigo.feature.quaviren.detail.pager.ui;

import app.moderation.ModerationActionPresenter;

/**
 * Sets the fields that QuavirenPagerActivity marks with @Inject; OmbroComponent calls these.
 */
public final class QuavirenPagerActivityInjector {
  public static void injectPresenter(QuavirenPagerActivity instance, ModerationActionPresenter presenter) {
    instance.presenter = presenter;
  }
}
