/*
 * Keeps one checked child id and marks the matching child selected. Listeners are told in order:
 * the old id as unchecked, then the new one as checked.
 */
package com.landatro.ombroamigo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row of buttons of which one is checked at a time (the chat's GIF/sticker switch); listeners
 * hear each button that gets checked or unchecked.
 */
class ToggleButtonGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnButtonCheckedListener {
        fun onButtonChecked(group: ToggleButtonGroup, checkedId: Int, isChecked: Boolean)
    }

    private val listeners = ArrayList<OnButtonCheckedListener>()
    private var checkedId = View.NO_ID

    val checkedButtonIds: List<Int> get() = if (checkedId == View.NO_ID) emptyList() else listOf(checkedId)

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val button = getChildAt(i)
            // Only children present at inflation get click handlers here.
            button.setOnClickListener { check(button.id) }
        }
    }

    fun addOnButtonCheckedListener(listener: OnButtonCheckedListener) {
        listeners += listener
    }

    fun check(id: Int) {
        // Checking the current id again does nothing, so a click on the checked button never
        // unchecks it or fires listeners.
        if (id == checkedId) return
        val previous = checkedId
        checkedId = id
        for (i in 0 until childCount) getChildAt(i).let { it.isSelected = it.id == id }
        // NO_ID as the previous value means nothing was checked, so there is no uncheck event.
        if (previous != View.NO_ID) listeners.forEach { it.onButtonChecked(this, previous, false) }
        listeners.forEach { it.onButtonChecked(this, id, true) }
    }
}
