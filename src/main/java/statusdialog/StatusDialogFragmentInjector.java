package statusdialog;

import app.status.StatusPresenter;
import app.status2.StatusDialogFragment;

/**
 * Sets the fields that StatusDialogFragment marks with @Inject; OmbroComponent calls these.
 */
public final class StatusDialogFragmentInjector {
  public static void injectPresenter(StatusDialogFragment instance, StatusPresenter presenter) {
    instance.presenter = presenter;
  }
}
