package com.landatro.ombroamigo

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.webkit.WebView
import app.prefs.LanguageStore
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import terms.TermsDialogFragment
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class TermsTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    private var screen: ActivityController<LoginActivity>? = null

    @After fun stop() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    @Test fun termsPageOfTheLanguageIsLoadedFromThePublicUrlAndOkIsTheOnlyWayOut() {
        Host.startProcess()
        Host.provided<LanguageStore>("sessionStoreProvider").setLanguage("pt")
        screen = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(RuntimeEnvironment.getApplication())).setup()
        val host = screen!!.get()
        var accepted = false
        val terms = TermsDialogFragment()
        terms.setOkListener(DialogInterface.OnClickListener { _, _ -> accepted = true })
        terms.show(host.supportFragmentManager, "terms")
        Host.waitFor("terms dialog") { terms.dialog?.isShowing == true }

        val url = shadowOf(terms.dialog!!.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(url.startsWith(LocalServer.getPublicUrl()) && url.endsWith("/pt/terms.html"))
        val page = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, page.responseCode)
        assertTrue(page.contentType.startsWith("text/html"))

        assertEquals(false, terms.isCancelable)
        (terms.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertTrue(accepted)
    }
}
