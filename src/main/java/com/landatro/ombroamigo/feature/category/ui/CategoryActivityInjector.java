package com.landatro.ombroamigo.feature.category.ui;

import app.category.CategoryPresenter;

/**
 * Sets the fields that CategoryActivity marks with @Inject; OmbroComponent calls these.
 */
public final class CategoryActivityInjector {
  public static void injectPresenter(CategoryActivity instance, CategoryPresenter presenter) {
    instance.presenter = presenter;
  }
}
