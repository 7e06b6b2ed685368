/*
 * Implements Dagger's Factory for AdvertisingIdRepository. Each get() resolves a Context from
 * contextProvider and passes it to a newly constructed repository through the static
 * provideAdvertisingIdRepository.
 */
package app.repository;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CacheFactory implements Factory<AdvertisingIdRepository> {
  private final Provider<Context> contextProvider;

  public CacheFactory(final Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public AdvertisingIdRepository get() {
    return provideAdvertisingIdRepository(this.contextProvider);
  }

  public static AdvertisingIdRepository provideAdvertisingIdRepository(
      final Provider<Context> contextProvider) {
    // The Context is resolved here, not at construction, so the factory holds only the provider.
    return new AdvertisingIdRepository(contextProvider.get());
  }

  public static CacheFactory create(final Provider<Context> contextProvider) {
    return new CacheFactory(contextProvider);
  }
}
