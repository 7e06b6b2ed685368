/*
 * Implements Dagger's Factory for an OkHttp Cache through a chain of static helpers. get() passes
 * its fields to provideHttpCache, which resolves a Context and hands it to checkedHttpCache, which
 * calls the module. The static forms let callers get a Cache without a factory instance, from
 * either a Context provider or a Context already in hand.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Cache;

/**
 * Supplies a Cache from NetworkModule.provideHttpCache, using the Context from contextProvider.
 * Both the provider and the module are consulted on every get().
 */
public final class ClientFactory implements dagger.internal.Factory<Cache> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public ClientFactory(final NetworkModule module, final Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public Cache get() {
    return provideHttpCache(this.module, this.contextProvider);
  }

  public static Cache provideHttpCache(final NetworkModule module,
      final Provider<Context> contextProvider) {
    // The Context is resolved only at this point, so the factory itself holds just the provider.
    return checkedHttpCache(module, contextProvider.get());
  }

  public static ClientFactory create(final NetworkModule module,
      final Provider<Context> contextProvider) {
    return new ClientFactory(module, contextProvider);
  }

  public static Cache checkedHttpCache(final NetworkModule module, final Context context) {
    // If module.provideHttpCache returns null, Dagger's Preconditions throws a
    // NullPointerException with this message, so callers never receive null.
    return Preconditions.checkNotNull(module.provideHttpCache(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
