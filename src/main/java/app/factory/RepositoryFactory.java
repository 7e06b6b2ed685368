package app.factory;

import gk.d_2;
import hq.a_2;
import ib.c_2;
import ib.u_2;
import ib.x_2;

/**
 * Supplies an x_2 from NetworkModule.provideHttpClient, combining the c_2 and u_2 providers. Both
 * are queried on every get(), and nothing is kept here.
 */
public final class RepositoryFactory implements gk.b_2<x_2> {
  private final NetworkModule module;

  private final a_2<c_2> clientProvider;

  private final a_2<u_2> settingsProvider;

  @Override
  public Object b() {
    return get();
  }

  public RepositoryFactory(final NetworkModule module, final a_2<c_2> clientProvider,
      final a_2<u_2> settingsProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
  }

  public x_2 get() {
    return provideRepository(this.module, this.clientProvider, this.settingsProvider);
  }

  public static x_2 provideRepository(final NetworkModule module,
      final a_2<c_2> clientProvider,
      final a_2<u_2> settingsProvider) {
    // Arguments are evaluated left to right, so clientProvider is asked before settingsProvider.
    // Keep this order if either has side effects.
    return checkedRepository(module, clientProvider.b(), settingsProvider.b());
  }

  public static RepositoryFactory create(final NetworkModule module,
      final a_2<c_2> clientProvider,
      final a_2<u_2> settingsProvider) {
    return new RepositoryFactory(module, clientProvider, settingsProvider);
  }

  public static x_2 checkedRepository(final NetworkModule module, final c_2 client,
      final u_2 settings) {
    return d_2.a(module.provideHttpClient(client, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
