/*
 * Renders one account change as a list row: a description chosen by the change type and a relative
 * date. It claims only AccountChange items, and, as in the cause delegate, creation and binding
 * pass through newViewHolder and bindItem into TimelineViewHolder.bind.
 */
package app.quaviren.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.AccountChange
import app.model.AccountChangeType
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import app.base.delegate.AbstractDelegate
import kotlinx.android.synthetic.main.item_quaviren_timeline_delegate.view.*

class TimelineDelegate : AbstractDelegate() {

    override fun isForViewType(item: Any, items: List<Any>, i: Int) = (item is AccountChange)

    override fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder?, payloads: MutableList<Any>?) {
        // The casts match what isForViewType claims and what createViewHolder builds. bindItem
        // ignores payloads, so every bind redraws the whole row.
        bindItem(item as AccountChange, holder as TimelineViewHolder, payloads!!)
    }

    override fun createViewHolder(group: ViewGroup?): RecyclerView.ViewHolder {
        return newViewHolder(group!!)
    }

    protected fun newViewHolder(parent: ViewGroup): TimelineViewHolder {
        return TimelineViewHolder(parent)
    }

    protected fun bindItem(item: AccountChange, viewHolder: TimelineViewHolder, payloads: MutableList<Any>) {
        viewHolder.bind(item)
    }

    inner class TimelineViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_quaviren_timeline_delegate)) {

        fun bind(timeline: AccountChange) = with(itemView) {
            // The when is used as an expression, so it must cover every AccountChangeType; a new
            // enum value will not compile until it gets a branch here. Only NAME and CREATED put
            // the change's detail into their string.
            txtDescription.text = when (timeline.type) {
                AccountChangeType.NAME -> context.getString(R.string.timeline_name, timeline.detail)
                AccountChangeType.CREATED -> context.getString(R.string.timeline_created, timeline.detail)
                AccountChangeType.DELETED -> context.getString(R.string.timeline_deleted)
                AccountChangeType.WARNING -> context.getString(R.string.timeline_warning)
                AccountChangeType.BLOCKED -> context.getString(R.string.timeline_blocked)
            }
            txtDate.text = DateFormatter.formatRelative(timeline.createdAt)
        }
    }

}
