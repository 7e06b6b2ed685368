package pl

import util.updateItems
import android.view.View
import androidx.recyclerview.widget.RecyclerView

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Puts newItems in oldItems (the adapter's list) and tells the adapter what changed; rows are
 * matched by what unwrapper gives for them.
 */
fun <T : Any> RecyclerView.Adapter<*>.update(oldItems: MutableList<T>, newItems: List<T>, unwrapper: (T) -> Any) =
    updateItems(oldItems, newItems, unwrapper)
