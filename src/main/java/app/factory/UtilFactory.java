package app.factory;

import com.landatro.ombroamigo.util.EventBus;

import dagger.internal.Preconditions;

/**
 * Supplies the AppModule's EventBus. b() forwards to get(), and nothing is cached, so each call
 * asks the module again.
 */
public final class UtilFactory implements dagger.internal.Factory<EventBus> {
  private final AppModule module;

  public UtilFactory(final AppModule module) {
    this.module = module;
  }

  public EventBus get() {
    return provideUtil(this.module);
  }

  public static EventBus provideUtil(final AppModule module) {
    return checkedUtil(module);
  }

  public static UtilFactory create(final AppModule module) {
    return new UtilFactory(module);
  }

  public static EventBus checkedUtil(final AppModule module) {
    return Preconditions.checkNotNull(module.provideUtil(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
