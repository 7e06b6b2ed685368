/*
 * Small view and dialog helpers for the advice detail screen: a text watcher that passes on only
 * the current text, system bar icon contrast by night mode, visibility and margin shorthands, a
 * bounce animation, a counter badge and error text.
 */
package extensions

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.WindowCompat
import app.ui.progressDialog
import app.ui.toastResource

/** A text watcher that reports only the new text. */
class SimpleTextWatcher : TextWatcher {
    private var listener: ((CharSequence) -> Unit)? = null
    fun onTextChanged(listener: (CharSequence) -> Unit) { this.listener = listener }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * A null text is passed on as an empty string, so the listener never sees null.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { listener?.invoke(s ?: "") }
    override fun afterTextChanged(s: Editable?) {}
}

/** Status and navigation bar icons dark on a light theme, light on a dark one. */
fun Activity.applySystemBarsAppearance() {
    // Night mode is read once, from the configuration current at the time of the call.
    val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    WindowCompat.getInsetsController(window, window.decorView).apply {
        isAppearanceLightStatusBars = !night
        isAppearanceLightNavigationBars = !night
    }
}

fun View.visibleIf(condition: Boolean) { visibility = if (condition) View.VISIBLE else View.GONE }
@JvmName("hideView")
fun hide(view: View) = view.hide()
@JvmName("showView")
fun show(view: View) = view.show()

fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Without margin layout params nothing changes. A null argument keeps that side's current
    // margin.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}


fun Context.showProgressDialog(@StringRes message: Int): ProgressDialog = progressDialog(message)

fun Dialog?.dismissSafely() {
    // Any exception thrown by dismiss is swallowed.
    if (this != null && isShowing) runCatching { dismiss() }
}

fun View.onClick(action: View.() -> Unit) = setOnClickListener { it.action() }

/** A short press-down bounce. */
fun View.tapAnimate() {
    // Scales to 90% over 80 ms, then back to full size over another 80 ms.
    animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(80)
    }
}

fun View.pulse() = tapAnimate()

/** A counter badge: its number, hidden at zero. */
var TextView.count: Int
    get() = text.toString().toIntOrNull() ?: 0
    set(value) {
        // A count of 0 or less hides the badge. The getter reads non-numeric text as 0.
        text = value.toString()
        visibleIf(value > 0)
    }

/** An error view showing what went wrong. */
fun TextView.setError(error: Throwable) {
    // Falls back to toString when the error has no message.
    text = error.message ?: error.toString()
}
