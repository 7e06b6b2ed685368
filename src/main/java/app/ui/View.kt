package app.ui

import android.view.View

/**
 * Set visibility [View.VISIBLE] (true) or [View.GONE] (false)
 */
infix fun View.setVisible(visible: Boolean) {
    // False uses GONE, so the view also gives up its layout space.
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Set visibility to [View.GONE]
 */
fun View.hide() {
    this.visibility = View.GONE
}

/**
 * Set visibility to [View.VISIBLE]
 */
fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.setHeight(height: Int){
    layoutParams.height = height
}
