/*
 * Draws a sticky header over a RecyclerView. It starts at the first attached child and walks back
 * to the nearest header position. It then binds a fresh view holder for that header and paints it
 * at the top, shifted up when the next header moves into its space.
 */
package common

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the header row of the topmost visible rows drawn at the top of the list (sticky header);
 * the next header pushes it up.
 */
class HeaderItemDecoration(
    private val parent: RecyclerView,
    private val isHeader: (Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val top = parent.getChildAt(0) ?: return
        val topPosition = parent.getChildAdapterPosition(top)
        if (topPosition == RecyclerView.NO_POSITION) return
        // Scans positions from the top row back to 0. If no header is at or above that row,
        // nothing is drawn.
        val headerPosition = (topPosition downTo 0).firstOrNull { isHeader(it) } ?: return
        val header = headerView(headerPosition) ?: return
        val next = (0 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { it.top > 0 && isHeader(parent.getChildAdapterPosition(it)) }
        // For example, a header 60 px tall with the next header's top at 40 px gives an offset of
        // -20, so the drawn header slides up.
        val offset = if (next != null && next.top < header.height) (next.top - header.height).toFloat() else 0f
        c.save()
        c.translate(0f, offset)
        header.draw(c)
        c.restore()
    }

    private fun headerView(position: Int): View? {
        val adapter = parent.adapter ?: return null
        // A holder is created and bound on each draw. Measuring at the list's exact width with
        // unbounded height gives the header its natural height.
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        val view = holder.itemView
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }
}
