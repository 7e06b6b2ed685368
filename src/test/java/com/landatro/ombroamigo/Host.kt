package com.landatro.ombroamigo

import android.arch.lifecycle.ProcessLifecycleOwner
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * What Android does around the app's process that Robolectric, which makes a new application for
 * each test in one JVM, does not: create the manifest's providers when the process starts, and
 * forget the process lifecycle when it ends.
 */
object Host {

    fun startProcess() {
        val once = Class.forName("android.arch.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized")
        once.isAccessible = true
        (once.get(null) as AtomicBoolean).set(false)
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            .forEach { app.contentResolver.acquireContentProviderClient(it.authority) }
    }

    /** Call after the test's screens are destroyed. */
    fun endProcess() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(OmbroApplication.instance.realtimeService)
    }
}
