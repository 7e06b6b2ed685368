/*
 * Renders any Throwable list item as a tappable error row in the chat detail list. isForViewType
 * routes items here by type. Creation and binding forward to newViewHolder and bindError. Binding
 * only attaches a click handler that calls the shared listener's onRefresh.
 */
package chat.detail.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailSection
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate

/**
 * Matching is by type alone, so every Throwable in the item list, whatever its cause, gets this
 * same row.
 */
class AdviceErrorDelegate(val listener: ChatDetailSection.ChatDetailListener) : AbsListItemAdapterDelegate<Throwable, Any, AdviceErrorDelegate.AdviceErrorViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): AdviceErrorViewHolder {
        return newViewHolder(parent)
    }

    override fun onBindViewHolder(item: Throwable, viewHolder: AdviceErrorViewHolder, payloads: MutableList<Any>) {
        bindError(item, viewHolder, payloads)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is Throwable
    }

    protected fun newViewHolder(parent: ViewGroup): AdviceErrorViewHolder {
        return AdviceErrorViewHolder(parent)
    }

    protected fun bindError(item: Throwable, viewHolder: AdviceErrorViewHolder, payloads: MutableList<Any>) {
        viewHolder.bindClickListener()
    }

    inner class AdviceErrorViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_list_advice_error)) {
        fun bindClickListener() {
            itemView.setOnClickListener { listener.onRefresh() }
        }
    }
}
