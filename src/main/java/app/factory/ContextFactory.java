package app.factory;

import android.content.Context;

import dagger.internal.Preconditions;

/**
 * Supplies the AppModule's Context. No value is kept here, so
 * every call asks the module again.
 */
public final class ContextFactory implements dagger.internal.Factory<Context> {
  private final AppModule module;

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
    return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
