package extensions

import util.updateItems
import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.setVisible as visibleIf
import app.ui.progressDialog

fun View.setVisible(visible: Boolean) = visibleIf(visible)

fun Activity.showProgressDialog(message: Int): ProgressDialog = progressDialog(message)

/** Light or dark system bar icons after the theme, for a screen drawn edge to edge. */
fun Activity.adjustForInsets() {
    val night = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
        android.content.res.Configuration.UI_MODE_NIGHT_YES
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !night
}

/**
 * Puts the new items into the adapter's backing list and tells the adapter what changed; items
 * are the same when their keys are equal, and changed when they are not equal themselves.
 */
fun <T> RecyclerView.Adapter<*>.update(backing: MutableList<T>, items: List<T>, key: (T) -> Any) =
    updateItems(backing, items, key)
