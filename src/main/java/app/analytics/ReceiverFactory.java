/*
 * Dagger factory that builds a CompositeAnalytics from the Context a provider supplies; both get
 * and the static provideInstance fetch that context on each call and create a new instance every
 * time.
 */
package app.analytics;

import android.content.Context;

public final class ReceiverFactory implements dagger.internal.Factory<CompositeAnalytics> {
  private final javax.inject.Provider<Context> contextProvider;

  public ReceiverFactory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public CompositeAnalytics get() {
    return provideInstance(contextProvider);
  }

  public static CompositeAnalytics provideInstance(javax.inject.Provider<Context> contextProvider) {
    return new CompositeAnalytics(contextProvider.get());
  }

  public static ReceiverFactory create(javax.inject.Provider<Context> contextProvider) {
    return new ReceiverFactory(contextProvider);
  }
}
