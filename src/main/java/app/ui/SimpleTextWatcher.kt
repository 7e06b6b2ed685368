/*
 * Adapts TextWatcher to optional lambdas, and each callback does nothing while its lambda is null.
 * Only the after-change lambda can be set here, so the before and change callbacks stay inert.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher

class SimpleTextWatcher: TextWatcher {

    private var beforeListener: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var changeListener: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var afterListener: ((String) -> Unit)? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeListener?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        changeListener?.invoke(s, start, before, count)
    }

    /**
     * The Editable is converted to a String before the listener sees it.
     */
    override fun afterTextChanged(s: Editable) {
        afterListener?.invoke(s.toString())
    }

    fun setAfterTextChangedListener(listener: (String) -> Unit) {
        this.afterListener = listener
    }
}
