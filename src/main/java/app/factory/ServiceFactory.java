package app.factory;

import app.network.api.ApiService;
import com.google.gson.f_2;
import gk.d_2;
import hq.a_2;
import ib.x_2;

/**
 * Builds the ApiService with NetworkModule.provideApi. Both dependencies are pulled from their
 * providers on every get(), and no instance is kept here.
 */
public final class ServiceFactory implements gk.b_2<ApiService> {
  private final NetworkModule module;

  private final a_2<x_2> contextProvider;

  private final a_2<f_2> gsonProvider;

  @Override
  public Object b() {
    return get();
  }

  public ServiceFactory(final NetworkModule module, final a_2<x_2> contextProvider,
      final a_2<f_2> gsonProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  public ApiService get() {
    return provideApiService(this.module, this.contextProvider, this.gsonProvider);
  }

  public static ApiService provideApiService(final NetworkModule module,
      final a_2<x_2> contextProvider,
      final a_2<f_2> gsonProvider) {
    // Java evaluates arguments left to right, so contextProvider is asked before gsonProvider.
    return checkedApiService(module, contextProvider.b(), gsonProvider.b());
  }

  public static ServiceFactory create(final NetworkModule module,
      final a_2<x_2> contextProvider,
      final a_2<f_2> gsonProvider) {
    return new ServiceFactory(module, contextProvider, gsonProvider);
  }

  /**
   * This static form lets a caller that already holds both values skip the providers.
   */
  public static ApiService checkedApiService(final NetworkModule module, final x_2 context, final f_2 gson) {
    return d_2.a(module.provideApi(context, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
