package com.landatro.ombroamigo.feature.advice.detail.ui;

import app.advice.presenter.AdvicePresenter;

/**
 * Sets the fields that AdviceDetailActivity marks with @Inject; OmbroComponent calls these.
 */
public final class AdviceDetailActivityInjector {
  public static void injectPresenter(AdviceDetailActivity instance, AdvicePresenter presenter) {
    instance.presenter = presenter;
  }
}
