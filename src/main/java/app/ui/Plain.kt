package app.ui

import android.app.ProgressDialog
import android.content.Context
import android.view.View

/**
 * The same helpers as the extensions, for callers that pass the view or context as an argument.
 */
fun show(view: View) = view.show()

fun hide(view: View) = view.hide()

fun toastResource(context: Context, resource: Int) = context.toastResource(resource)

fun progressDialog(context: Context, messageId: Int): ProgressDialog = context.progressDialog(messageId)

fun dpToPx(context: Context, dp: Float): Int = context.dpToPx(dp)
