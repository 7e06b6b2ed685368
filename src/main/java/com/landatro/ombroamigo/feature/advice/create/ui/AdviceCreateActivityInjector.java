package com.landatro.ombroamigo.feature.advice.create.ui;

import app.advice.send.SendAdvicePresenter;

/**
 * Sets the fields that AdviceCreateActivity marks with @Inject; OmbroComponent calls these.
 */
public final class AdviceCreateActivityInjector {
  public static void injectPresenter(AdviceCreateActivity instance, SendAdvicePresenter presenter) {
    instance.presenter = presenter;
  }
}
