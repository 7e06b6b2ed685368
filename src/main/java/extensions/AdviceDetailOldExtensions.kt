package extensions

import android.app.ProgressDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.ui.progressDialog
import app.ui.toastResource
import app.ui.hide as hideView

fun View.hide() = hideView()

fun Context.showToast(resource: Int) = toastResource(resource)

fun Context.showProgress(messageId: Int): ProgressDialog = progressDialog(messageId)

/** Hands the text to the listener after each change. */
class TextChangedDispatcher : TextWatcher {
    var listener: ((String) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        listener?.invoke(s.toString())
    }
}
