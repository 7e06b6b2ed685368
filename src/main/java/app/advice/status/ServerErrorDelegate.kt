/*
 * Shows a server-error row for Throwable items in the advice list, using its own layout, and calls
 * the listener's retry when the row is tapped. Its check accepts the same items as ErrorDelegate,
 * so which of the two shows a given error depends on the order in which the adapter registers
 * them.
 */
package app.advice.status

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.advice.list.AdviceListAdapter
import app.base.delegate.AbstractDelegate
import app.ui.inflate
import com.landatro.ombroamigo.R

class ServerErrorDelegate(val adviceListListener: AdviceListAdapter.AdviceListListener) : AbstractDelegate() {

    override fun isForViewType(item: Any, items: MutableList<*>, position: Int): Boolean {
        return item is Throwable
    }

    override fun createViewHolder(parent: ViewGroup) = createHolder(parent)

    override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = bind(item as Throwable, viewHolder as ServerErrorViewHolder, payloads)

    protected fun createHolder(parent: ViewGroup) = ServerErrorViewHolder(parent)

    protected fun bind(item: Throwable, viewHolder: ServerErrorViewHolder, payloads: MutableList<Any>) {
        viewHolder.bindRetryClick()
    }

    inner class ServerErrorViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            parent.inflate(R.layout.item_delegate_list_advice_server_error)) {

        fun bindRetryClick() {
            // Setting the listener at bind time rather than at holder creation re-attaches the
            // retry action each time the holder is reused; the Throwable itself is not inspected.
            itemView.setOnClickListener { adviceListListener.retry() }
        }
    }
}
