package com.landatro.ombroamigo.feature.advice.create.ui;

import app.advice.send.CategoryPresenter;

/**
 * Sets the fields that CategoryDialogFragment marks with @Inject; OmbroComponent calls these.
 */
public final class CategoryDialogFragmentInjector {
  public static void injectPresenter(CategoryDialogFragment instance, CategoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
