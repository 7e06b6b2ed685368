/*
 * Static wrappers over the app.ui visibility extensions, imported under other names; gone is
 * setVisible with false.
 */
package util

import android.view.View
import app.ui.hide as gone
import app.ui.setVisible as visibleIf
import app.ui.show as visible

object ViewUtils {
    fun hide(view: View) = view.gone()

    fun show(view: View) = view.visible()

    @JvmStatic fun setVisible(view: View, visible: Boolean) = view.visibleIf(visible)

    @JvmStatic fun gone(view: View) = view.visibleIf(false)
}
