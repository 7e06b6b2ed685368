/*
 * Shows a connection-error row for list items that are UnknownHostException, the exception thrown
 * when a host name cannot be resolved, and calls the listener's retry when the row is clicked.
 * This delegate must be checked before the delegates that accept any Throwable, which is why the
 * adapter registers it ahead of them.
 */
package app.advice.status

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.advice.list.AdviceListAdapter
import app.base.delegate.AbstractDelegate
import app.ui.inflate
import com.landatro.ombroamigo.R
import java.net.UnknownHostException

class ConnectionErrorDelegate(val adviceListListener: AdviceListAdapter.AdviceListListener) : AbstractDelegate() {

    override fun isForViewType(item: Any, items: MutableList<*>, position: Int): Boolean {
        return item is UnknownHostException
    }

    override fun createViewHolder(parent: ViewGroup) = createHolder(parent)

    /**
     * The item is cast to Throwable but never read while binding; only the retry click is set.
     */
    override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = bind(item as Throwable, viewHolder as ConnectionErrorViewHolder, payloads)

    protected fun createHolder(parent: ViewGroup) = ConnectionErrorViewHolder(parent)

    protected fun bind(item: Throwable, viewHolder: ConnectionErrorViewHolder, payloads: MutableList<Any>) {
        viewHolder.bindRetryClick()
    }

    inner class ConnectionErrorViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            parent.inflate(R.layout.item_delegate_list_advice_connection_error)) {

        fun bindRetryClick() {
            itemView.setOnClickListener { adviceListListener.retry() }
        }
    }
}
