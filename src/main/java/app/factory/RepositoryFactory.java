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

  private final Provider<Cache> clientProvider;

  private final Provider<Interceptor> settingsProvider;

  public RepositoryFactory(final NetworkModule module, final Provider<Cache> clientProvider,
      final Provider<Interceptor> settingsProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
  }

  public OkHttpClient get() {
    return provideRepository(this.module, this.clientProvider, this.settingsProvider);
  }

  public static OkHttpClient provideRepository(final NetworkModule module,
      final Provider<Cache> clientProvider,
      final Provider<Interceptor> settingsProvider) {
    // Arguments are evaluated left to right, so clientProvider is asked before settingsProvider.
    // Keep this order if either has side effects.
    return checkedRepository(module, clientProvider.get(), settingsProvider.get());
  }

  public static RepositoryFactory create(final NetworkModule module,
      final Provider<Cache> clientProvider,
      final Provider<Interceptor> settingsProvider) {
    return new RepositoryFactory(module, clientProvider, settingsProvider);
  }

  public static OkHttpClient checkedRepository(final NetworkModule module, final Cache client,
      final Interceptor settings) {
    return Preconditions.checkNotNull(module.provideHttpClient(client, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
