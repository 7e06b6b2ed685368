package app.factory;

import com.neovisionaries.ws.client.ak_2;

import gk.d_2;

/**
 * Supplies the ak_2 from NetworkModule.provideRealtimeFactory. b() forwards to get(), and each
 * call asks the module again because nothing is stored here.
 */
public final class RealtimeFactoryProvider implements gk.b_2<ak_2> {
  private final NetworkModule module;

  @Override
  public Object b() {
    return get();
  }

  public RealtimeFactoryProvider(final NetworkModule module) {
    this.module = module;
  }

  public ak_2 get() {
    return provideRealtimeFactory(this.module);
  }

  public static ak_2 provideRealtimeFactory(final NetworkModule module) {
    return checkedRealtimeFactory(module);
  }

  public static RealtimeFactoryProvider create(final NetworkModule module) {
    return new RealtimeFactoryProvider(module);
  }

  public static ak_2 checkedRealtimeFactory(final NetworkModule module) {
    return d_2.a(module.provideRealtimeFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
