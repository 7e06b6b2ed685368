/*
 * Shows a generic error row for any Throwable item in the advice list and calls the listener's
 * retry when the row is tapped. Because this Throwable check also matches UnknownHostException,
 * the adapter relies on registration order to let the more specific connection-error delegate win.
 */
package app.advice.status

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.advice.list.AdviceListAdapter
import app.base.delegate.AbstractDelegate
import app.ui.inflate
import com.landatro.ombroamigo.R

class ErrorDelegate(val adviceListListener: AdviceListAdapter.AdviceListListener) : AbstractDelegate() {

   override fun isForViewType(item: Any, items: MutableList<*>, position: Int): Boolean {
      return item is Throwable
   }

   override fun createViewHolder(parent: ViewGroup) = createHolder(parent)

   override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = bind(item as Throwable, viewHolder as ErrorViewHolder, payloads)

   protected fun createHolder(parent: ViewGroup) = ErrorViewHolder(parent)

   protected fun bind(item: Throwable, viewHolder: ErrorViewHolder, payloads: MutableList<Any>) {
      viewHolder.bindRetryClick()
   }

   inner class ErrorViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_list_advice_error)) {
      fun bindRetryClick() {
         // The click listener is set on every bind and replaces the one from any earlier bind of
         // this reused view, so each tap makes one retry call.
         itemView.setOnClickListener { adviceListListener.retry() }
      }
   }
}
