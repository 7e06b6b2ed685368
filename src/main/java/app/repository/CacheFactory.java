package app.repository;

import android.content.Context;

import gk.b_2;
import hq.a_2;

/**
 * Creates a fresh AdvertisingIdRepository for each get(), from whatever Context contextProvider
 * returns at that moment.
 */
public final class CacheFactory implements b_2<AdvertisingIdRepository> {
  private final a_2<Context> contextProvider;

  @Override
  public Object b() {
    return get();
  }

  public CacheFactory(final a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public AdvertisingIdRepository get() {
    return provideAdvertisingIdRepository(this.contextProvider);
  }

  public static AdvertisingIdRepository provideAdvertisingIdRepository(
      final a_2<Context> contextProvider) {
    return new AdvertisingIdRepository(contextProvider.b());
  }

  public static CacheFactory create(final a_2<Context> contextProvider) {
    return new CacheFactory(contextProvider);
  }
}
