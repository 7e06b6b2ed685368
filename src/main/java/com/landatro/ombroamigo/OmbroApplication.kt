/*
 * Starts the process: it builds the dependency component, injects the realtime service into the
 * application, runs a fixed list of initializers, and then registers that service as an observer
 * of the process lifecycle. The observer can only be added after injection has filled the field.
 */
package com.landatro.ombroamigo

import android.arch.lifecycle.ProcessLifecycleOwner
import com.landatro.ombroamigo.service.RealtimeService
import component.AppComponent
import component.OmbroComponent
import initializers.AdsInitializer
import initializers.ApplicationInitializer
import initializers.ConfigInitializer
import initializers.KoinInitializer
import initializers.CrashlyticsInitializer
import initializers.LogInitializer
import initializers.LogTreeInitializer
import initializers.NoOpInitializer
import initializers.OneSignalInitializer
import initializers.RxErrorInitializer
import initializers.StorageInitializer
import javax.inject.Inject
import app.factory.AppModule

class OmbroApplication : android.app.Application() {

  lateinit var coreComponent: AppComponent
  @Inject lateinit var realtimeService: RealtimeService

  override fun onCreate() {
    super.onCreate()

    // Set first so anything run from the component build or the initializers below can already use
    // OmbroApplication.instance.
    instance = this

    coreComponent = OmbroComponent.builder()
        .appModule(AppModule(this))
        .build()
    // Fills realtimeService. This must happen before the observer is added at the end of onCreate,
    // or reading the lateinit field would throw.
    coreComponent.inject(this)

    // Each initializer gets this application and runs one after another in list order on the main
    // thread, before onCreate returns.
    listOf<ApplicationInitializer>(
        LogTreeInitializer(),
        CrashlyticsInitializer(),
        StorageInitializer(),
        RxErrorInitializer(),
        ConfigInitializer(),
        OneSignalInitializer(),
        NoOpInitializer(),
        AdsInitializer(),
        LogInitializer(),
        KoinInitializer()
    ).forEach { it.initialize(this) }

    // Listener for "in background" events
    ProcessLifecycleOwner.get().lifecycle.addObserver(realtimeService)
  }

  companion object {
    /**
     * Assigned once in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     * Screens use it to reach coreComponent for injection.
     */
    lateinit var instance: OmbroApplication
      private set
  }
}
