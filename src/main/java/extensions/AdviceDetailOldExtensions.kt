/*
 * A TextWatcher that passes on only the final text, as a String, once each change is complete.
 * With no listener set, changes are ignored.
 */
package extensions

import android.text.Editable
import android.text.TextWatcher

/** Hands the text to the listener after each change. */
class TextChangedDispatcher : TextWatcher {
    var listener: ((String) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        listener?.invoke(s.toString())
    }
}
