package denouncepage;

import app.quaviren.presenter.QuavirenPresenter;
import app.quaviren.ui.QuavirenDetailFragment;

/**
 * Sets the fields that QuavirenDetailFragment marks with @Inject; OmbroComponent calls these.
 */
public final class QuavirenDetailFragmentInjector {
  public static void injectPresenter(QuavirenDetailFragment instance, QuavirenPresenter presenter) {
    instance.presenter = presenter;
  }
}
