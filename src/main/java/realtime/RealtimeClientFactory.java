/*
 * Dagger factory supplying RealtimeClient from a WebSocket provider and a PaperPreferences
 * provider.
 */
package realtime;

import app.prefs.PaperPreferences;
import app.realtime.RealtimeClient;
import com.neovisionaries.ws.client.WebSocket;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new RealtimeClient on each get() from webSocketProvider and
 * preferencesProvider. No instance is kept here.
 */
public final class RealtimeClientFactory implements Factory<RealtimeClient> {
  private final Provider<WebSocket> webSocketProvider;

  private final Provider<PaperPreferences> preferencesProvider;

  public RealtimeClientFactory(final Provider<WebSocket> webSocketProvider,
      final Provider<PaperPreferences> preferencesProvider) {
    this.webSocketProvider = webSocketProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public RealtimeClient get() {
    return provideRealtimeClient(this.webSocketProvider, this.preferencesProvider);
  }

  public static RealtimeClient provideRealtimeClient(final Provider<WebSocket> webSocketProvider,
      final Provider<PaperPreferences> preferencesProvider) {
    // Each call asks both providers again, so whether the WebSocket is shared depends on how those
    // providers are scoped.
    return new RealtimeClient(webSocketProvider.get(), preferencesProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get runs.
   */
  public static RealtimeClientFactory create(final Provider<WebSocket> webSocketProvider,
      final Provider<PaperPreferences> preferencesProvider) {
    return new RealtimeClientFactory(webSocketProvider, preferencesProvider);
  }
}
