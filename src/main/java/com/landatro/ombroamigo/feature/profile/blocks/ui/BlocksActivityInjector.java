package com.landatro.ombroamigo.feature.profile.blocks.ui;

import app.blocked.BlockedPresenter;

/**
 * Sets the fields that BlocksActivity marks with @Inject; OmbroComponent calls these.
 */
public final class BlocksActivityInjector {
  public static void injectPresenter(BlocksActivity instance, BlockedPresenter presenter) {
    instance.presenter = presenter;
  }
}
