package app.factory;

import com.google.gson.f_2;

import gk.d_2;

/**
 * Supplies the f_2 from NetworkModule.provideGson. b() forwards to get(), and no instance is kept,
 * so each call asks the module again.
 */
public final class GsonFactory implements gk.b_2<f_2> {
  private final NetworkModule module;

  @Override
  public Object b() {
    return get();
  }

  public GsonFactory(final NetworkModule module) {
    this.module = module;
  }

  public f_2 get() {
    return provideGson(this.module);
  }

  public static f_2 provideGson(final NetworkModule module) {
    return checkedGson(module);
  }

  public static GsonFactory create(final NetworkModule module) {
    return new GsonFactory(module);
  }

  public static f_2 checkedGson(final NetworkModule module) {
    return d_2.a(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
