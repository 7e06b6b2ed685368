package base;

import app.lock.activity.LockedActivity;
import app.lock.timeout.LockTimeoutPresenter;

/**
 * Sets the fields that LockedActivity marks with @Inject; OmbroComponent calls these.
 */
public final class LockedActivityInjector {
  public static void injectLockPresenter(LockedActivity instance, LockTimeoutPresenter baseLockedPresenter) {
    instance.baseLockedPresenter = baseLockedPresenter;
  }
}
