package app.factory;

import com.neovisionaries.ws.client.WebSocket;

import dagger.internal.Preconditions;

/**
 * Supplies the WebSocket from NetworkModule.provideRealtimeFactory. b() forwards to get(), and each
 * call asks the module again because nothing is stored here.
 */
public final class RealtimeFactoryProvider implements dagger.internal.Factory<WebSocket> {
  private final NetworkModule module;

  public RealtimeFactoryProvider(final NetworkModule module) {
    this.module = module;
  }

  public WebSocket get() {
    return provideRealtimeFactory(this.module);
  }

  public static WebSocket provideRealtimeFactory(final NetworkModule module) {
    return checkedRealtimeFactory(module);
  }

  public static RealtimeFactoryProvider create(final NetworkModule module) {
    return new RealtimeFactoryProvider(module);
  }

  public static WebSocket checkedRealtimeFactory(final NetworkModule module) {
    return Preconditions.checkNotNull(module.provideRealtimeFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
