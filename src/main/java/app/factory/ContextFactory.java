package app.factory;

import android.content.Context;

import gk.d_2;

/**
 * Supplies the AppModule's Context. b() only forwards to get(), and no value is kept here, so
 * every call asks the module again.
 */
public final class ContextFactory implements gk.b_2<Context> {
  private final AppModule module;

  @Override
  public Object b() {
    return get();
  }

  public ContextFactory(final AppModule module) {
    this.module = module;
  }

  public Context get() {
    return provideContext(this.module);
  }

  public static Context provideContext(final AppModule module) {
    return checkedContext(module);
  }

  public static ContextFactory create(final AppModule module) {
    return new ContextFactory(module);
  }

  public static Context checkedContext(final AppModule module) {
    // The message says a null result from the module method is not allowed here.
    return d_2.a(module.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
