/*
 * Adds a checked state and one tintable start icon to a plain button. A click toggles checked,
 * which puts state_checked into the drawable state so the icon's tint list can pick its checked
 * colour.
 */
package com.landatro.ombroamigo.widget.richedit

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatButton

/**
 * The toolbar's checkable icon button. Material components' MaterialButton is not in the build
 * (it clashes with the support design library), so this gives the members the toolbar uses.
 */
class MaterialButton(context: Context) : AppCompatButton(context), Checkable {
    private var checkable = false
    private var checked = false
    private var iconTint: ColorStateList? = null
    private var icon: Drawable? = null

    fun setCheckable(checkable: Boolean) { this.checkable = checkable }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        // This is ignored unless setCheckable(true) was called. An equal value skips the state
        // refresh.
        if (!checkable || this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
        // Copies the refreshed drawable state onto the icon so its tint list resolves against the
        // new checked value.
        icon?.state = drawableState
    }

    override fun toggle() { isChecked = !checked }

    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves one extra slot, which mergeDrawableStates needs for state_checked.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) mergeDrawableStates(state, intArrayOf(android.R.attr.state_checked))
        return state
    }

    fun setIcon(drawable: Drawable?) {
        // mutate keeps tint changes off other users of the same drawable. The tint stored earlier
        // is applied again.
        icon = drawable?.mutate()
        icon?.setTintList(iconTint)
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }

    fun setIconTint(tint: ColorStateList?) {
        iconTint = tint
        icon?.setTintList(tint)
    }

    fun setIconPadding(padding: Int) { compoundDrawablePadding = padding }

    fun setIconGravity(gravity: Int) {}

    companion object {
        const val ICON_GRAVITY_TEXT_START = 2
    }
}
