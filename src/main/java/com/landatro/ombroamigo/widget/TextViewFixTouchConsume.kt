/*
 * Gives an emoji text view whose onTouchEvent, while consumeLinks is true, reports linkHit instead
 * of the superclass result.
 */
package com.landatro.ombroamigo.widget

import android.content.Context
import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.util.AttributeSet
import android.view.MotionEvent

class TextViewFixTouchConsume : EmojiAppCompatTextView {

    var linkHit: Boolean = false

    private var consumeLinks = true

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Cleared before the superclass runs, so a value left over from an earlier event is never
        // reported for this one.
        linkHit = false
        val handled = super.onTouchEvent(event)

        // With consumeLinks true the superclass result is discarded; returning false when linkHit
        // stays false leaves the touch unclaimed by this view.
        return if (consumeLinks) linkHit else handled

    }
}
