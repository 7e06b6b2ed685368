package util

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher that hands the new text to the function given to onChanged. */
class TextWatcherAdapter : TextWatcher {
    private var listener: ((String) -> Unit)? = null

    fun onChanged(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        listener?.invoke(s.toString())
    }
}
