package followed;

import advicelist.AdvicePresenter;
import ui.advice.following.AdviceFollowingFragment;

/**
 * Sets the fields that AdviceFollowingFragment marks with @Inject; OmbroComponent calls these.
 */
public final class AdviceFollowingFragmentInjector {
  public static void injectPresenter(AdviceFollowingFragment instance, AdvicePresenter presenter) {
    instance.presenter = presenter;
  }
}
