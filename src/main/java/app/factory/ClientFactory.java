package app.factory;

import android.content.Context;

import gk.d_2;
import hq.a_2;
import ib.c_2;

/**
 * Supplies a c_2 from NetworkModule.provideHttpCache, using the Context from contextProvider. Both
 * the provider and the module are consulted on every get().
 */
public final class ClientFactory implements gk.b_2<c_2> {
  private final NetworkModule module;

  private final a_2<Context> contextProvider;

  @Override
  public Object b() {
    return get();
  }

  public ClientFactory(final NetworkModule module, final a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public c_2 get() {
    return provideClient(this.module, this.contextProvider);
  }

  public static c_2 provideClient(final NetworkModule module,
      final a_2<Context> contextProvider) {
    // The context is fetched first, so a failure in contextProvider surfaces before
    // provideHttpCache runs.
    return checkedClient(module, contextProvider.b());
  }

  public static ClientFactory create(final NetworkModule module,
      final a_2<Context> contextProvider) {
    return new ClientFactory(module, contextProvider);
  }

  public static c_2 checkedClient(final NetworkModule module, final Context context) {
    return d_2.a(module.provideHttpCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
