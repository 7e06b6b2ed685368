package userpage;

import app.quaviren.info.QuavirenInfoPresenter;
import app.quaviren.userinfo.UserInfoFragment;

/**
 * Sets the fields that UserInfoFragment marks with @Inject; OmbroComponent calls these.
 */
public final class UserInfoFragmentInjector {
  public static void injectPresenter(UserInfoFragment instance, QuavirenInfoPresenter presenter) {
    instance.presenter = presenter;
  }
}
