/*
 * Handles taps on link spans in a TextView. A press selects the link under the finger, and a
 * release runs its click, where a missing activity is only logged. Any other touch falls through
 * to plain text scrolling.
 */
package com.landatro.ombroamigo.widget

import android.content.ActivityNotFoundException
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.Touch
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import timber.log.Timber

/**
 * Opens the link under a tap without crashing when no app can open it, and tells a
 * TextViewFixTouchConsume that a link was hit so other touches can still reach the row.
 */
class SafeLinkMovement : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding the current scroll.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout ?: return false
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            // A zero-width query at offset returns every ClickableSpan covering that character,
            // and only the first is used.
            val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)

            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    try {
                        links[0].onClick(widget)
                    } catch (e: ActivityNotFoundException) {
                        Timber.e(e)
                    }
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                }
                if (widget is TextViewFixTouchConsume) {
                    widget.linkHit = true
                }
                return true
            }
            // Nothing is under the touch, so any earlier link highlight is cleared.
            Selection.removeSelection(buffer)
        }
        // Moves other than down and up, and taps off links, go to Touch for scrolling.
        return Touch.onTouchEvent(widget, buffer, event)
    }
}
