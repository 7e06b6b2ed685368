package app.factory;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Supplies an OkHttpClient from NetworkModule.provideHttpClient, combining the Cache and
 * Interceptor providers. Both are queried on every get(), and nothing is kept here.
 */
public final class RepositoryFactory implements dagger.internal.Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  private final Provider<Interceptor> interceptorProvider;

  public RepositoryFactory(final NetworkModule module, final Provider<Cache> cacheProvider,
      final Provider<Interceptor> interceptorProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public OkHttpClient get() {
    return provideHttpClient(this.module, this.cacheProvider, this.interceptorProvider);
  }

  public static OkHttpClient provideHttpClient(final NetworkModule module,
      final Provider<Cache> cacheProvider,
      final Provider<Interceptor> interceptorProvider) {
    // Arguments are evaluated left to right, so cacheProvider is asked before interceptorProvider.
    // Keep this order if either has side effects.
    return checkedHttpClient(module, cacheProvider.get(), interceptorProvider.get());
  }

  public static RepositoryFactory create(final NetworkModule module,
      final Provider<Cache> cacheProvider,
      final Provider<Interceptor> interceptorProvider) {
    return new RepositoryFactory(module, cacheProvider, interceptorProvider);
  }

  public static OkHttpClient checkedHttpClient(final NetworkModule module, final Cache cache,
      final Interceptor interceptor) {
    return Preconditions.checkNotNull(module.provideHttpClient(cache, interceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
