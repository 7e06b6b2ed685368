/*
 * Gives an edit text that catches the Back key before the input method does and, when it is
 * released, hides the keyboard through AlertHelper.
 */
package com.landatro.ombroamigo.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent
import com.landatro.ombroamigo.util.AlertHelper

class CustomEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up is consumed here; the key-down and every other key still go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            AlertHelper.hideKeyboard(this, true)
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
