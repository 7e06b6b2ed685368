package app.factory;

import com.landatro.ombroamigo.util.EventBus;

import gk.d_2;

/**
 * Supplies the AppModule's EventBus. b() forwards to get(), and nothing is cached, so each call
 * asks the module again.
 */
public final class UtilFactory implements gk.b_2<EventBus> {
  private final AppModule module;

  @Override
  public Object b() {
    return get();
  }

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
    return d_2.a(module.provideUtil(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
