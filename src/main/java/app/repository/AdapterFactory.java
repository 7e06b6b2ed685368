/*
 * Implements Dagger's Factory for WarningRepository. get() passes its two stored providers to the
 * static provideWarningRepository, which resolves them and calls the constructor directly. No null
 * check is applied, because a constructor cannot return null. create() is a static shortcut for
 * the constructor.
 */
package app.repository;

import app.advice.ServerRepository;
import app.prefs.LanguageStore;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new WarningRepository on each get(). Both providers are queried every time, and no
 * instance is kept.
 */
public final class AdapterFactory implements Factory<WarningRepository> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<LanguageStore> languageStoreProvider;

  public AdapterFactory(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.languageStoreProvider = languageStoreProvider;
  }

  public WarningRepository get() {
    // Delegates to the static method, so the instance path and the static path build the
    // repository the same way.
    return provideWarningRepository(this.serverRepositoryProvider, this.languageStoreProvider);
  }

  public static WarningRepository provideWarningRepository(
      final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    // serverRepositoryProvider is asked before languageStoreProvider, in WarningRepository's
    // parameter order.
    return new WarningRepository(serverRepositoryProvider.get(), languageStoreProvider.get());
  }

  public static AdapterFactory create(final Provider<ServerRepository> serverRepositoryProvider,
      final Provider<LanguageStore> languageStoreProvider) {
    return new AdapterFactory(serverRepositoryProvider, languageStoreProvider);
  }
}
