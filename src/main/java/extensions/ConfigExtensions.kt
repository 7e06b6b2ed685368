/*
 * Thin wrappers over app.ui and util helpers for the settings screen, several of them under more
 * than one name. They cover progress dialogs, toasts, visibility, dp conversion, keyboard hiding,
 * a tag search over the view tree and list diffing.
 */
package extensions

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dpToPx
import app.ui.progressDialog
import app.ui.toastResource
import util.updateItems
import util.updateSystemBars

fun adjustSystemBars(activity: Activity) = activity.updateSystemBars()

fun showProgressDialog(context: Context, textRes: Int): ProgressDialog = context.progressDialog(textRes)

fun Context.showProgress(textRes: Int): ProgressDialog = progressDialog(textRes)

fun Context.progress(textRes: Int): ProgressDialog = progressDialog(textRes)

/** Dismisses the dialog if it is still showing; a dialog whose window is gone is ignored. */
fun ProgressDialog?.safeDismiss() {
    // A null dialog, or one no longer showing, is skipped. Only an IllegalArgumentException from
    // dismiss is caught.
    if (this?.isShowing == true) {
        try {
            dismiss()
        } catch (e: IllegalArgumentException) {
            // The window was already detached.
        }
    }
}

fun dismissSafely(dialog: ProgressDialog?) = dialog.safeDismiss()

@JvmName("showToastIn")
fun showToast(context: Context, textRes: Int) = context.toastResource(textRes)

fun Context.showToast(textRes: Int) = toastResource(textRes)

fun Context.toast(textRes: Int) = toastResource(textRes)

fun toggleVisibility(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * visible and show, and likewise gone and hide, map to the same app.ui calls.
 */
fun View.visible() = app.ui.show(this)

fun View.gone() = app.ui.hide(this)

fun View.show() = app.ui.show(this)

fun View.hide() = app.ui.hide(this)

/**
 * The Float argument makes this resolve to the imported dpToPx instead of calling itself.
 */
fun Context.dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

fun Activity.hideKeyboard() {
    // With no focused view there is no window token to use, so nothing happens.
    val view = currentFocus ?: return
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/** This view and every view under it whose tag is [tag]. */
fun View.findViewsByTag(tag: String): List<View> {
    val found = ArrayList<View>()
    if (this.tag == tag) found.add(this)
    if (this is ViewGroup) {
        // The search is depth-first and pre-order, so a parent comes before its matching
        // descendants.
        for (i in 0 until childCount) found.addAll(getChildAt(i).findViewsByTag(tag))
    }
    return found
}

/**
 * Forwards to util.updateItems, where key decides which old and new items are the same.
 */
fun <T> dispatchListUpdate(adapter: RecyclerView.Adapter<*>, items: MutableList<T>, newItems: List<T>, key: (T) -> Any?) =
    adapter.updateItems(items, newItems, key)
