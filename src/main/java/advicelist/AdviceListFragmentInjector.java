package advicelist;

import app.advice.browse.AdviceListFragment;
import app.advice2.AdvicePresenter;
import app.analytics.CompositeAnalytics;

/**
 * Sets the fields that AdviceListFragment marks with @Inject; OmbroComponent calls these.
 */
public final class AdviceListFragmentInjector {
  public static void injectPresenter(AdviceListFragment instance, AdvicePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectAnalytics(AdviceListFragment instance, CompositeAnalytics analytics) {
    instance.analytics = analytics;
  }
}
