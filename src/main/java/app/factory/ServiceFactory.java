/*
 * Builds the ApiService through NetworkModule.provideApi from an OkHttpClient and a Gson, fetching
 * both from their providers on each get(). Control runs from get() to provideApiService, which
 * resolves both dependencies, then to checkedApiService, which calls the module and rejects a null
 * result. The static methods let other code get the service or the factory without holding an
 * instance.
 */
package app.factory;

import app.network.api.ApiService;
import com.google.gson.Gson;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ServiceFactory implements dagger.internal.Factory<ApiService> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Gson> gsonProvider;

  public ServiceFactory(final NetworkModule module, final Provider<OkHttpClient> clientProvider,
      final Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  public ApiService get() {
    return provideApiService(this.module, this.clientProvider, this.gsonProvider);
  }

  public static ApiService provideApiService(final NetworkModule module,
      final Provider<OkHttpClient> clientProvider,
      final Provider<Gson> gsonProvider) {
    // Java evaluates arguments left to right, so clientProvider is asked before gsonProvider.
    return checkedApiService(module, clientProvider.get(), gsonProvider.get());
  }

  public static ServiceFactory create(final NetworkModule module,
      final Provider<OkHttpClient> clientProvider,
      final Provider<Gson> gsonProvider) {
    return new ServiceFactory(module, clientProvider, gsonProvider);
  }

  public static ApiService checkedApiService(final NetworkModule module, final OkHttpClient client, final Gson gson) {
    // A null from provideApi triggers a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(module.provideApi(client, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
