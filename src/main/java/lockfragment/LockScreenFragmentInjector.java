package lockfragment;

import app.lock.screen.LockScreenFragment;
import app.lock.unlock.PasswordUnlockPresenter;

/**
 * Sets the fields that LockScreenFragment marks with @Inject; OmbroComponent calls these.
 */
public final class LockScreenFragmentInjector {
  public static void injectPresenter(LockScreenFragment instance, PasswordUnlockPresenter presenter) {
    instance.presenter = presenter;
  }
}
