package com.landatro.ombroamigo;

import com.landatro.ombroamigo.service.RealtimeService;

/**
 * Sets the fields that OmbroApplication marks with @Inject; OmbroComponent calls these.
 */
public final class OmbroApplicationInjector {
  public static void injectRealtimeService(OmbroApplication instance, RealtimeService realtimeService) {
    instance.realtimeService = realtimeService;
  }
}
