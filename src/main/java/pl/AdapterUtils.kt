package pl

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Puts newItems in oldItems (the adapter's list) and tells the adapter what changed; rows are
 * matched by what unwrapper gives for them.
 */
fun <T : Any> RecyclerView.Adapter<*>.update(oldItems: MutableList<T>, newItems: List<T>, unwrapper: (T) -> Any) {
    val old = ArrayList(oldItems)
    val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = newItems.size
        override fun areItemsTheSame(o: Int, n: Int) = unwrapper(old[o]) == unwrapper(newItems[n])
        override fun areContentsTheSame(o: Int, n: Int) = old[o] == newItems[n]
    })
    oldItems.clear()
    oldItems.addAll(newItems)
    diff.dispatchUpdatesTo(this)
}
