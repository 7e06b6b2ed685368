/*
 * Implements Dagger's Factory for an EventBus. get() goes through provideEventBus and
 * checkedEventBus to the module's provideEventBus, and it takes no provider inputs.
 */
package app.factory;

import com.landatro.ombroamigo.util.EventBus;

import dagger.internal.Preconditions;

/**
 * Supplies the AppModule's EventBus. Nothing is cached, so each call
 * asks the module again.
 */
public final class UtilFactory implements dagger.internal.Factory<EventBus> {
  private final AppModule module;

  public UtilFactory(final AppModule module) {
    this.module = module;
  }

  public EventBus get() {
    return provideEventBus(this.module);
  }

  public static EventBus provideEventBus(final AppModule module) {
    return checkedEventBus(module);
  }

  public static UtilFactory create(final AppModule module) {
    return new UtilFactory(module);
  }

  public static EventBus checkedEventBus(final AppModule module) {
    // If the module returns null, a NullPointerException with this message is thrown rather than
    // handing null to callers.
    return Preconditions.checkNotNull(module.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
