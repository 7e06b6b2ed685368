/*
 * Implements Dagger's Factory for a WebSocket. get() forwards the stored module to
 * provideRealtimeSocket, which goes through checkedRealtimeSocket to the module's provider method.
 */
package app.factory;

import com.neovisionaries.ws.client.WebSocket;

import dagger.internal.Preconditions;

/**
 * Supplies the WebSocket from NetworkModule.provideRealtimeSocket. Each
 * call asks the module again because nothing is stored here.
 */
public final class RealtimeFactoryProvider implements dagger.internal.Factory<WebSocket> {
  private final NetworkModule module;

  public RealtimeFactoryProvider(final NetworkModule module) {
    this.module = module;
  }

  public WebSocket get() {
    return provideRealtimeSocket(this.module);
  }

  public static WebSocket provideRealtimeSocket(final NetworkModule module) {
    return checkedRealtimeSocket(module);
  }

  public static RealtimeFactoryProvider create(final NetworkModule module) {
    return new RealtimeFactoryProvider(module);
  }

  public static WebSocket checkedRealtimeSocket(final NetworkModule module) {
    // Throws a NullPointerException carrying this message if the module returns null, so get()
    // never yields null.
    return Preconditions.checkNotNull(module.provideRealtimeSocket(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
