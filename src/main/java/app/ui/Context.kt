package app.ui

import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * Show a Toast in this [Context].
 *
 * @param message String to be displayed by the toast.
 * @param duration Duration of the toast alert.
 */
fun Context.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

/**
 * Show a Toast in this [Context].
 *
 * @param resource String resource to be displayed by the toast.
 * @param duration Duration of the toast alert.
 */
fun Context.toastResource(resource: Int, duration: Int = Toast.LENGTH_SHORT) {
    val message = getString(resource)
    toast(message, duration)
}

/**
 * Inflate a [View] from this context.
 *
 * @param layoutId Layout resource to be inflated.
 * @param parent Group to be parent to the inflated view.
 * @param attachToRoot Whether the inflated [View] should be attached or not.
 * @return Inflated [View] based on [parent].
 */
fun Context.inflate(layoutId: Int, parent: ViewGroup?, attachToRoot: Boolean): View
        = LayoutInflater.from(this).inflate(layoutId, parent, attachToRoot)

/**
 * Rounds to the nearest whole pixel. For example, 10dp at density 2.75 is 27.5, which becomes 28.
 */
fun Context.dpToPx(dp: Float): Int{
    return Math.round(dp * resources.displayMetrics.density)
}

/**
 * The dialog is shown right away and returned so the caller can dismiss it. A null titleId gives a
 * dialog with no title.
 */
fun Context.progressDialog(messageId: Int, titleId: Int? = null): ProgressDialog
    = ProgressDialog.show(this,
        titleId?.let { getString(it) }, getString(messageId));
