/*
 * Full-screen lock overlay that unlocks either by typed password or by fingerprint. Typing reaches
 * the presenter's checkPassword through the button or the keyboard's Enter, and the presenter
 * calls back onUnlockSuccess or onUnlockFailed. A successful fingerprint read also ends in
 * onUnlockSuccess. That method hides the keyboard and, 200 ms later, asks the host LockedActivity
 * to refresh its lock, which removes this fragment. Fingerprint listening runs only between
 * onResume and onPause. Delayed work goes through one Handler whose pending posts are dropped in
 * onDestroyView.
 */
package app.lock.screen

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.support.constraint.Group
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputEditText
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseFragment
import app.lock.activity.LockedActivity
import app.lock.unlock.PasswordUnlockPresenter
import app.lock.unlock.PasswordUnlockView
import app.ui.doOnEnd
import app.ui.dpToPx
import app.ui.setVisible
import app.ui.show
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.AlertHelper
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.AuthenticationListener
import com.github.ajalt.reprint.core.Reprint
import javax.inject.Inject

class LockScreenFragment : BaseFragment(), PasswordUnlockView {
    @Inject
    lateinit var presenter : PasswordUnlockPresenter

    private val greenColor by lazy {
        ContextCompat.getColor(context!!, R.color.green)
    }

    private val redColor by lazy {
        ContextCompat.getColor(context!!, R.color.error)
    }

    private val handler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lock_screen, container, false)
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.setValue(this)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val editText = view!!.findViewById<TextInputEditText>(R.id.txtPassword)
        AlertHelper.showKeyboard(editText)
        setupButtons()
    }

    override fun onResume() {
        super.onResume()
        startFingerprint()
    }

    override fun onPause() {
        stopFingerprint()
        super.onPause()
    }

    override fun onDestroyView() {
        // Drops pending refreshLock and acceptUnlock posts so they don't fire after this view is
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun setupButtons() {
        view!!.findViewById<FloatingActionButton>(R.id.btnCreate).setOnClickListener {
            val editPassword = view!!.findViewById<TextInputEditText>(R.id.txtPassword)
            presenter.checkPassword(editPassword.text.toString())
        }
        val editPassword = view!!.findViewById<TextInputEditText>(R.id.txtPassword)
        // Treats the keyboard Done action or an Enter key-down as a tap on the button, so both go
        // through the same checkPassword call. Returning false lets the system handle the event
        // too.
        editPassword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null
                    && event.action == KeyEvent.ACTION_DOWN
                    && event.keyCode == KeyEvent.KEYCODE_ENTER) {

                view!!.findViewById<FloatingActionButton>(R.id.btnCreate).performClick()
            }
            return@setOnEditorActionListener false
        }
        editPassword.requestFocus()

        val groupFinger = view!!.findViewById<Group>(R.id.groupFinger)
        // The fingerprint hint shows only when hardware is present and a fingerprint is enrolled.
        // The non-short-circuit `and` calls both checks.
        groupFinger.setVisible(isFingerprintAvailable())
    }

    companion object Factory {
        fun newInstance() : LockScreenFragment {
            return LockScreenFragment()
        }
    }

    override fun onUnlockFailed() {
        val txtHelper = view!!.findViewById<TextView>(R.id.txtHelper)
        txtHelper.show()
        val editPassword = view!!.findViewById<TextInputEditText>(R.id.txtPassword)
        editPassword.text?.clear()

        val ctx = context!!
        // Shakes the field between -10 dp and +10 dp at 50 ms per pass. repeatCount 5 gives 6
        // passes, about 300 ms, and with REVERSE the sixth pass ends at -10 dp.
        val animator = ObjectAnimator.ofFloat(editPassword, "translationX",
        -ctx.dpToPx(10f).toFloat(), ctx.dpToPx(10f).toFloat()).apply {
            repeatCount = 5
            repeatMode = ObjectAnimator.REVERSE
            duration = 50

            // Puts the field back at rest after the shake. view is read nullably because the
            // fragment may be torn down before the animation ends.
            doOnEnd {
                val pass = view?.findViewById<TextInputEditText>(R.id.txtPassword)
                if (pass != null) {
                    pass.translationX = 0f
                }
            }
        }
        animator.start()
    }

    override fun onUnlockSuccess() {
        val editPassword = view!!.findViewById<TextInputEditText>(R.id.txtPassword)
        AlertHelper.setKeyboardVisible(editPassword, false)

        // The activity's presenter then reads the timestamp the unlock presenter just stored,
        // finds no timeout and hides the lock. The as? cast does nothing if the host is another
        // activity.
        handler.postDelayed({
            (activity as? LockedActivity)?.refreshLock()
        }, 200L)
    }

    private fun startFingerprint() {
        Reprint.authenticate(object : AuthenticationListener{
            override fun onSuccess(code: Int) {
                view?.findViewById<ImageView>(R.id.imgFinger)?.setColorFilter(greenColor)
                view?.findViewById<TextView>(R.id.txtFinger)?.setTextColor(greenColor)
                // Keeps the green tint visible for 500 ms before unlocking, and onUnlockSuccess
                // then adds its own 200 ms.
                handler.postDelayed({
                    presenter.acceptUnlock()
                }, 500L)
            }

            // A failed read only tints the hint red and starts no unlock or retry.
            override fun onFailure(failureReason: AuthenticationFailureReason, restartable: Boolean, errorMsg: CharSequence?, vendorCode: Int, infoCode: Int) {
                view?.findViewById<ImageView>(R.id.imgFinger)?.setColorFilter(redColor)
                view?.findViewById<TextView>(R.id.txtFinger)?.setTextColor(redColor)
            }
        })
    }

    private fun stopFingerprint() {
        Reprint.cancelAuthentication()
    }

    private fun isFingerprintAvailable() : Boolean  {
        return Reprint.isHardwarePresent() and Reprint.hasFingerprintRegistered()
    }

}
