/*
 * Tests the login screen against the local server: Facebook and Google sign-in with the provider's
 * result fed back by hand, the terms dialog that follows, and where each outcome leads. Accounts
 * are created first, then local user data is cleared, so the screen starts signed out while the
 * server still knows the account. A known token ends in the categories screen with the user and
 * blocks restored. An unknown token goes to registration, and a blocked account only gets a toast.
 * The language spinner's choice must reach the stored language.
 */
package com.landatro.ombroamigo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.Spinner
import app.payload.MutableStatus
import app.prefs.LanguageStore
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import app.advice.ServerRepository
import app.model.User
import app.repository.BlockRepository
import app.repository.UserAccountManager
import app.repository.UserRepository
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import com.landatro.ombroamigo.feature.sign.register.ui.SignActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import terms.TermsDialogFragment

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        /**
         * Appended to generated names so that two names made in one run differ even when the
         * nanoTime tail repeats.
         */
        private var count = 0
    }

    private var screen: ActivityController<LoginActivity>? = null

    @After fun stop() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun open(): LoginActivity {
        // Runs before the screen is built, so the manifest's providers exist and the process
        // lifecycle is reset.
        Host.startProcess()
        screen = Robolectric.buildActivity(LoginActivity::class.java,
                LoginActivity.newIntent(RuntimeEnvironment.getApplication())).setup()
        return screen!!.get()
    }

    /** Taps Facebook and answers the sign-in step with the token. */
    private fun signInWithFacebook(login: LoginActivity, token: String) {
        login.findViewById<android.view.View>(R.id.btnFacebook).performClick()
        val asked = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", asked.intent.component!!.className)
        // The for-result launch is also recorded as a plain start; popping it here keeps later
        // nextStartedActivity checks on the screen that follows sign-in.
        shadowOf(login).nextStartedActivity
        // Returns the Facebook step's result with an access_token extra. Host.signUp used
        // token-name, so passing that form lets the login find the same account.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("access_token", token))
    }

    /** Waits for the terms dialog and taps its OK. */
    private fun acceptTerms(login: LoginActivity) {
        // The dialog appears only after the server answers, so the test polls for a showing dialog
        // before tapping OK.
        Host.waitFor("terms dialog") {
            (login.supportFragmentManager.findFragmentByTag("terms") as TermsDialogFragment?)?.dialog?.isShowing == true
        }
        val terms = login.supportFragmentManager.findFragmentByTag("terms") as TermsDialogFragment
        (terms.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * The blocked user is created first, then the main user, under whose session the block is made
     * on the server. Clearing local data drops both the session and the local block list, so the
     * login must restore both.
     */
    @Test fun facebookTokenLogsInStoresTheUserAndGoesThroughTermsToCategories() {
        val login = open()
        val name = "login${System.nanoTime() % 100000}${count++}"
        val blocked = User(Host.signUp("other$name"), "other$name", "man", 1, false)
        val id = Host.signUp(name)
        Host.provided<ServerRepository>("serverRepositoryProvider").blockUser("en", blocked.id).blockingAwait()
        val blocks = Host.provided<BlockRepository>("blockRepositoryProvider")
        val accounts = Host.provided<UserAccountManager>("userRepositoryProvider")
        accounts.clearLocalUserData().blockingAwait()
        assertEquals(false, blocks.isBlocked(blocked))

        signInWithFacebook(login, "token-$name")
        acceptTerms(login)

        assertEquals(id, accounts.userId)
        assertEquals(true, blocks.isBlocked(blocked))
        assertEquals(name, accounts.getCurrentUser(false)!!.name)
        assertEquals(CategoryActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals(login.getString(R.string.welcome_back, name), ShadowToast.getTextOfLatestToast())
        assertEquals(true, login.isFinishing)
    }

    @Test fun googleIdTokenLogsInTheGoogleAccount() {
        val login = open()
        val name = "glogin${System.nanoTime() % 100000}${count++}"
        val accounts = Host.provided<UserAccountManager>("userRepositoryProvider")
        // Creates the account through the Google path with token g-name, then clears local data.
        // The account built below carries that same token as its tokenId, so signing in must find
        // this account.
        accounts.signInWithGoogle(MutableStatus().apply { token = "g-$name"; this.name = name; sex = "woman"; age = 40; avatar = 2 }).blockingAwait()
        val id = accounts.userId
        accounts.clearLocalUserData().blockingAwait()

        login.findViewById<android.view.View>(R.id.btnGoogle).performClick()
        val asked = shadowOf(login).nextStartedActivityForResult
        assertEquals(642, asked.requestCode)
        shadowOf(login).nextStartedActivity
        // The sign-in step's answer: an account carrying the id token (built by the library's own JSON reader).
        val account = GoogleSignInAccount.zaa("""{"tokenId":"g-$name","id":"1","expirationTime":"0","obfuscatedIdentifier":"x","grantedScopes":[]}""")
        // The built account is returned under the result's googleSignInAccount extra.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        acceptTerms(login)

        assertEquals(id, accounts.userId)
        assertEquals(CategoryActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    /**
     * A token the server has never seen still leads through terms, then to registration with the
     * provider and the token passed along as extras.
     */
    @Test fun unknownAccountGoesThroughTermsToRegistrationWithTheToken() {
        val login = open()
        signInWithFacebook(login, "never-seen-token")
        acceptTerms(login)

        val next = shadowOf(login).nextStartedActivity
        assertEquals(SignActivity::class.java.name, next.component!!.className)
        assertEquals("facebook", next.getStringExtra("provider"))
        assertEquals("never-seen-token", next.getStringExtra("token"))
    }

    @Test fun blockedAccountIsToldSo() {
        val login = open()
        val name = "banned${System.nanoTime() % 100000}${count++}"
        val id = Host.signUp(name)
        // The moderator is signed up last, so the moderation call below runs under its admin
        // session.
        LocalServer.setAdmin(Host.signUp("mod${System.nanoTime() % 100000}${count++}"), true)
        Host.provided<UserRepository>("quavirenRepositoryProvider").setUserBlocked(id, false).blockingAwait()
        Host.provided<UserAccountManager>("userRepositoryProvider").clearLocalUserData().blockingAwait()

        signInWithFacebook(login, "token-$name")
        Host.waitFor("blocked toast") { ShadowToast.getTextOfLatestToast() == login.getString(R.string.user_blocked) }
        // Local data was cleared, so the Facebook login for the marked account must end in the
        // blocked toast without ever adding the terms dialog.
        assertEquals(null, login.supportFragmentManager.findFragmentByTag("terms"))
    }

    @Test fun chosenLanguageIsStoredAsTheLangOfEveryCall() {
        val login = open()
        val spinner = login.findViewById<Spinner>(R.id.spinnerLang)
        // Finds the adapter position whose Language type is "it" rather than assuming an order.
        val italian = (0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as app.model.Language).type == "it" }
        spinner.setSelection(italian)
        Host.waitFor("language stored") { Host.provided<LanguageStore>("sessionStoreProvider").getLanguage() == "it" }
        assertNotNull(spinner.selectedItem)
    }
}
