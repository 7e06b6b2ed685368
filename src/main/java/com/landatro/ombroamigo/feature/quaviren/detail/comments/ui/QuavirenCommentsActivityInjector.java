package com.landatro.ombroamigo.feature.quaviren.detail.comments.ui;

import app.comments.CommentsPresenter;

/**
 * Sets the fields that QuavirenCommentsActivity marks with @Inject; OmbroComponent calls these.
 */
public final class QuavirenCommentsActivityInjector {
  public static void injectPresenter(QuavirenCommentsActivity instance, CommentsPresenter presenter) {
    instance.presenter = presenter;
  }
}
