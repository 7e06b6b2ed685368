package com.landatro.ombroamigo

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.model.SealedState
import com.landatro.ombroamigo.feature.home.ui.HomeActivity
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The program's start in its host: the application from the manifest, then the launcher activity,
 * against the local server replacement. `mvn -q test -Dtest=StartTest` prints the first screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    @Test fun applicationFromManifestIsInjected() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is OmbroApplication)
        assertTrue(OmbroApplication.instance === app)
        assertNotNull((app as OmbroApplication).realtimeService)
    }

    @Test fun realtimeServiceReachesTheServerWhenTheProcessStarts() {
        launchHome()
        val connected = OmbroApplication.instance.realtimeService.state
            .filter { it == SealedState.Loading }
            .timeout(15, TimeUnit.SECONDS)
            .blockingFirst()
        assertEquals(SealedState.Loading, connected)
    }

    @Test fun launcherOpensHomeWithItsFirstScreen() {
        val home = launchHome()
        val texts = visibleTexts(home.window.decorView)
        println("First screen (HomeActivity): " + texts.joinToString(" | "))
        assertNotNull(home.findViewById(R.id.fabButton))
        assertTrue(texts.isNotEmpty())
    }

    private var home: ActivityController<HomeActivity>? = null

    @After fun stopProgram() {
        home?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun launchHome(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        Host.startProcess()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        home = Robolectric.buildActivity(HomeActivity::class.java, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup()
        ShadowLooper.idleMainLooper()
        return home!!.get()
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
