package app.analytics;

import android.content.Context;

public final class ReceiverFactory implements gk.b_2<CompositeAnalytics> {
  private final hq.a_2<Context> contextProvider;

  public ReceiverFactory(hq.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Object b() {
    return get();
  }

  public CompositeAnalytics get() {
    return provideInstance(contextProvider);
  }

  /**
   * Builds a new CompositeAnalytics on every call, from the context the provider returns at that
   * moment.
   */
  public static CompositeAnalytics provideInstance(hq.a_2<Context> contextProvider) {
    return new CompositeAnalytics(contextProvider.b());
  }

  public static ReceiverFactory create(hq.a_2<Context> contextProvider) {
    return new ReceiverFactory(contextProvider);
  }
}
