/*
 * Java-callable helpers for the layout code: inflating a layout into a parent, sizing a
 * LinearLayout row child by weight, and showing or removing a view by a condition.
 */
package ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.inflate

object ViewGroupUtils {
    @JvmStatic
    fun inflate(parent: ViewGroup, layout: Int, attach: Boolean): View = parent.inflate(layout, attach)
}

object ViewUtils {
    /** Sets a row child's share of its row's width (its layout weight), 0 to 1. */
    @JvmStatic
    fun scaleWidth(view: View, fraction: Float) {
        val params = view.layoutParams as LinearLayout.LayoutParams
        // Width 0 lets the weight alone set the child's share of the row, and the cast above needs
        // the view to sit in a LinearLayout.
        params.width = 0
        params.weight = fraction
        view.layoutParams = params
    }

    @JvmStatic
    fun showIf(view: View, condition: Boolean) {
        view.visibility = if (condition) View.VISIBLE else View.GONE
    }
}
