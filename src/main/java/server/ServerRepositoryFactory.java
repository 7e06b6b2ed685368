/*
 * A Dagger factory that resolves ApiService lazily. Nothing is read from the provider until get()
 * or provideServerRepository runs, and each call asks the provider again.
 */
package server;

import app.advice.ServerRepository;
import app.network.api.ApiService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new ServerRepository on each get() from apiServiceProvider. No instance is kept here.
 */
public final class ServerRepositoryFactory implements Factory<ServerRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public ServerRepositoryFactory(final Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  public ServerRepository get() {
    return provideServerRepository(this.apiServiceProvider);
  }

  /**
   * Static entry that does what get() does for any provider, without needing a factory instance.
   */
  public static ServerRepository provideServerRepository(final Provider<ApiService> apiServiceProvider) {
    return new ServerRepository(apiServiceProvider.get());
  }

  public static ServerRepositoryFactory create(final Provider<ApiService> apiServiceProvider) {
    return new ServerRepositoryFactory(apiServiceProvider);
  }
}
