/*
 * Renders one Status as a grid cell that shows its emoji and a selection marker, and reports taps
 * to the listener passed in. The delegate manager routes Status items here through isForViewType.
 * The overriding create and bind methods forward to typed helpers that cast and call
 * StatusViewHolder.bind.
 */
package app.status.delegate

import android.support.text.emoji.widget.EmojiAppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import app.model.Status
import app.ui.inflate
import app.ui.setVisible
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R as ResourceIds

class StatusDelegate(private val listener: app.status2.StatusAdapter.OnStatusClickListener) : AbsListItemAdapterDelegate<Any, Any, RecyclerView.ViewHolder>() {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean
            = item is Status

    protected fun createViewHolder(parent: ViewGroup): StatusDelegate.StatusViewHolder {
        return StatusViewHolder(parent!!)
    }

    protected fun bindStatus(item: Status, viewHolder: StatusDelegate.StatusViewHolder, payloads: List<Any>) {
        viewHolder?.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The casts hold because bind requests reach this delegate only for items its
        // isForViewType accepted, with holders that this delegate created.
        bindStatus(item as Status, viewHolder as StatusDelegate.StatusViewHolder, payloads)
    }

    inner class StatusViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_status_emoji)) {

        fun bind(item: Status) {

            // Visibility is set on every bind, both ways, so a recycled holder does not keep the
            // marker from an earlier item.
            itemView.findViewById<View>(ResourceIds.id.layoutSelected)
                    .setVisible(item.isSelected)

            itemView.findViewById<EmojiAppCompatTextView>(ResourceIds.id.txtTitle)
                    .text = item.emoji

            // The listener is replaced on each bind, so a tap reports the item currently shown
            // rather than one bound earlier.
            itemView.setOnClickListener({
                listener.onStatusClick(item)
            })
        }
    }
}
