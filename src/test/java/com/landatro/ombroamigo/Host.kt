package com.landatro.ombroamigo

import android.arch.lifecycle.ProcessLifecycleOwner
import app.payload.MutableStatus
import app.repository.UserAccountManager
import component.OmbroComponent
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Provider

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

    /** A provider of the app's own component, by its field name in OmbroComponent. */
    @Suppress("UNCHECKED_CAST")
    fun <T> provided(field: String): T {
        val provider = OmbroComponent::class.java.getDeclaredField(field)
        provider.isAccessible = true
        return (provider.get(OmbroApplication.instance.coreComponent) as Provider<T>).get()
    }

    private val prefs get() = provided<app.prefs.PaperPreferences>("preferencesProvider")

    /** The signed-in user's id and token, as the app keeps them. */
    fun session() = prefs.get<String>("user_id")!! to prefs.get<String>("user_token")!!

    /** Signs back in as a session taken before. */
    fun use(s: Pair<String, String>) { prefs.put("user_id", s.first); prefs.put("user_token", s.second) }

    /** Signs a new user up through the app's own account repository; returns its id. */
    fun signUp(name: String, sex: String = "man"): String {
        val accounts = provided<UserAccountManager>("userRepositoryProvider")
        accounts.signInWithFacebook(MutableStatus().apply {
            token = "token-$name"; this.name = name; this.sex = sex; age = 30; avatar = 1
        }).blockingAwait()
        return accounts.userId!!
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Call after the test's screens are destroyed. */
    fun endProcess() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(OmbroApplication.instance.realtimeService)
        org.koin.core.context.stopKoin()
        // Paper keeps its book, on the first test's files folder, for the whole JVM: empty it, as
        // the next test's new install would find it.
        prefs.destroy()
    }
}
