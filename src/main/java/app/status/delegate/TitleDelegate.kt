/*
 * Renders a GroupStatus as a section header that shows its name, with a lock icon on the right
 * when the group is premium. Group items are matched by isForViewType. The overriding create and
 * bind methods delegate to typed helpers that cast the item and holder, then call
 * TitleViewHolder.bind.
 */
package app.status.delegate

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import app.model.GroupStatus
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R as ResourceIds

class TitleDelegate : AbsListItemAdapterDelegate<Any, Any, RecyclerView.ViewHolder>() {

    override fun isForViewType(item: Any, items: List<Any>, position: Int): Boolean
            = item is GroupStatus

    protected fun createViewHolder(parent: ViewGroup): TitleDelegate.TitleViewHolder {
        return TitleViewHolder(parent!!)
    }

    protected fun bindTitle(item: GroupStatus, viewHolder: TitleDelegate.TitleViewHolder, payloads: List<Any>) {
        viewHolder?.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun onBindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindTitle(item as GroupStatus, viewHolder as TitleDelegate.TitleViewHolder, payloads)
    }

    inner class TitleViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_status_title)) {

        fun bind(item: GroupStatus) {

            val view = itemView

            view.findViewById<TextView>(ResourceIds.id.txtTitle)
                    .text = item.name


            // The slots are left, top, right and bottom for
            // setCompoundDrawablesWithIntrinsicBounds, and 0 means no drawable. For example, a
            // premium group yields [0, 0, ic_lock, 0].
            val compoundDrawableIds = intArrayOf(0, 0, if (item.isPremium) R.drawable.ic_lock else 0, 0)

            // All four slots are set on every bind, so a holder recycled from a premium group
            // loses its lock when it is bound to a non-premium group.
            view.findViewById<TextView>(ResourceIds.id.txtTitle).apply {
                setCompoundDrawablesWithIntrinsicBounds(
                        compoundDrawableIds[0],
                        compoundDrawableIds[1],
                        compoundDrawableIds[2],
                        compoundDrawableIds[3]
                )
            }

        }
    }
}
