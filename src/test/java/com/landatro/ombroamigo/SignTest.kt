package com.landatro.ombroamigo

import android.content.DialogInterface
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.view.View
import app.advice.ServerRepository
import app.avatar.AvatarDialogFragment
import app.repository.UserAccountManager
import com.landatro.ombroamigo.feature.category.ui.CategoryActivity
import com.landatro.ombroamigo.feature.sign.register.ui.SignActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignTest {

    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
        private var count = 0
    }

    private var screen: ActivityController<SignActivity>? = null

    @After fun stop() {
        screen?.pause()?.stop()?.destroy()
        Host.endProcess()
    }

    private fun open(token: String): SignActivity {
        Host.startProcess()
        screen = Robolectric.buildActivity(SignActivity::class.java,
                SignActivity.createIntent(RuntimeEnvironment.getApplication(), "facebook", token)).setup()
        return screen!!.get()
    }

    private fun uniqueName() = "sign${System.nanoTime() % 100000}${count++}"

    private fun SignActivity.field(id: Int) = findViewById<TextInputLayout>(id)

    private fun fill(sign: SignActivity, name: String, age: String) {
        sign.field(R.id.edtUserName).editText!!.setText(name)
        sign.field(R.id.edtAge).editText!!.setText(age)
    }

    /** Picks the woman layout, then avatar 1 in the avatar dialog. */
    private fun pickWoman(sign: SignActivity) {
        sign.findViewById<View>(R.id.layoutWoman).performClick()
        Host.waitFor("avatar dialog") { (sign.supportFragmentManager.findFragmentByTag("avatar") as AvatarDialogFragment?)?.dialog?.isShowing == true }
        val avatars = sign.supportFragmentManager.findFragmentByTag("avatar") as AvatarDialogFragment
        assertEquals(15, avatars.adapter.itemCount)
        (avatars.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test fun validRegistrationSignsUpAndGoesToCategories() {
        val name = uniqueName()
        val sign = open("token-new-$name")
        pickWoman(sign)
        assertEquals(View.GONE, sign.findViewById<View>(R.id.layoutMan).visibility)
        fill(sign, name, "30")
        sign.findViewById<View>(R.id.btnRegister).performClick()

        Host.waitFor("categories") { sign.isFinishing }
        val user = Host.provided<UserAccountManager>("userRepositoryProvider").getCurrentUser(false)!!
        assertEquals(name, user.name)
        assertEquals(CategoryActivity::class.java.name, shadowOf(sign).nextStartedActivity.component!!.className)
        assertEquals(sign.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
    }

    @Test fun eachInvalidFieldIsRefusedWithItsMessage() {
        val sign = open("token-${uniqueName()}")
        fill(sign, "ab_c!", "")
        assertEquals("abc", sign.field(R.id.edtUserName).editText!!.text.toString())
        sign.findViewById<View>(R.id.btnRegister).performClick()
        assertEquals(sign.getString(R.string.validation_error_sex), ShadowToast.getTextOfLatestToast())
        assertEquals(sign.getString(R.string.validation_error_username), sign.field(R.id.edtUserName).error)
        assertEquals(sign.getString(R.string.validation_error_age), sign.field(R.id.edtAge).error)

        fill(sign, uniqueName(), "12")
        sign.findViewById<View>(R.id.btnRegister).performClick()
        assertNull(sign.field(R.id.edtUserName).error)
        assertEquals(sign.getString(R.string.validation_error_invalid_age), sign.field(R.id.edtAge).error)
        assertEquals(false, sign.isFinishing)
    }

    @Test fun takenNameIsRefusedByTheServer() {
        val name = uniqueName()
        val sign = open("token-other-$name")
        Host.signUp(name)
        Host.provided<UserAccountManager>("userRepositoryProvider").clearLocalUserData().blockingAwait()
        pickWoman(sign)
        fill(sign, name, "20")
        sign.findViewById<View>(R.id.btnRegister).performClick()

        Host.waitFor("conflict") { sign.field(R.id.edtUserName).error != null }
        assertEquals(sign.getString(R.string.validation_error_uniq_username), sign.field(R.id.edtUserName).error)
        assertEquals(false, sign.isFinishing)
    }

    @Test fun bannedAccountIsRefusedWithUserBlocked() {
        val name = uniqueName()
        val sign = open("token-$name")
        val accounts = Host.provided<UserAccountManager>("userRepositoryProvider")
        val banned = Host.signUp(name)
        LocalServer.setAdmin(Host.signUp(uniqueName()), true)
        Host.provided<ServerRepository>("serverRepositoryProvider").setUserBlocked("en", banned, false).blockingAwait()
        accounts.clearLocalUserData().blockingAwait()
        pickWoman(sign)
        fill(sign, uniqueName(), "20")
        sign.findViewById<View>(R.id.btnRegister).performClick()

        Host.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == sign.getString(R.string.user_blocked) }
        assertNull(accounts.getCurrentUser(false))
        assertEquals(false, sign.isFinishing)
    }
}
