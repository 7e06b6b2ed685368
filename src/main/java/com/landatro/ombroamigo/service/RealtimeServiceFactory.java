/*
 * A Dagger factory that turns two providers into RealtimeService instances; get and the static
 * provideRealtimeService share the same construction.
 */
package com.landatro.ombroamigo.service;

import android.content.Context;

import app.realtime.RealtimeClient;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a new RealtimeService on each get() from contextProvider and
 * realtimeClientProvider. No instance is kept here.
 */
public final class RealtimeServiceFactory implements Factory<RealtimeService> {
  private final Provider<Context> contextProvider;

  private final Provider<RealtimeClient> realtimeClientProvider;

  public RealtimeServiceFactory(final Provider<Context> contextProvider,
      final Provider<RealtimeClient> realtimeClientProvider) {
    this.contextProvider = contextProvider;
    this.realtimeClientProvider = realtimeClientProvider;
  }

  public RealtimeService get() {
    return provideRealtimeService(this.contextProvider, this.realtimeClientProvider);
  }

  public static RealtimeService provideRealtimeService(final Provider<Context> contextProvider,
      final Provider<RealtimeClient> realtimeClientProvider) {
    // Both providers are asked on each call, so the context and the client are whatever they
    // return at that moment.
    return new RealtimeService(contextProvider.get(), realtimeClientProvider.get());
  }

  /**
   * create only wraps the providers; nothing is built until get runs.
   */
  public static RealtimeServiceFactory create(final Provider<Context> contextProvider,
      final Provider<RealtimeClient> realtimeClientProvider) {
    return new RealtimeServiceFactory(contextProvider, realtimeClientProvider);
  }
}
