package app.factory;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

/**
 * Supplies the Gson from NetworkModule.provideGson. No instance is kept,
 * so each call asks the module again.
 */
public final class GsonFactory implements dagger.internal.Factory<Gson> {
  private final NetworkModule module;

  public GsonFactory(final NetworkModule module) {
    this.module = module;
  }

  public Gson get() {
    return provideGson(this.module);
  }

  public static Gson provideGson(final NetworkModule module) {
    return checkedGson(module);
  }

  public static GsonFactory create(final NetworkModule module) {
    return new GsonFactory(module);
  }

  public static Gson checkedGson(final NetworkModule module) {
    return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
