/*
 * Short extensions over the app.ui helpers for system bar insets, progress dialogs and visibility;
 * dismissDialog does nothing for a null or hidden dialog.
 */
package util

import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import app.ui.progressDialog
import app.ui.setVisible
import extensions.adjustForInsets

fun Activity.applySystemBarsStyle() = adjustForInsets()

fun ProgressDialog?.dismissDialog() {
    if (this != null && isShowing) dismiss()
}

fun View.showIf(visible: Boolean) = setVisible(visible)

fun Activity.showProgressDialog(message: Int): ProgressDialog = progressDialog(message)


