/*
 * Renders each Advice item in the advice list as a row showing the author, the category in the
 * advice's colour, the message, the comment count and the date, and passes row clicks to the
 * listener. Binding also subscribes to the listener's refreshSignal, so each emission recomputes
 * only the date text. The holder keeps that subscription, and it is disposed when RecyclerView
 * recycles the holder. The holder is an inner class so its click and refresh handlers can reach
 * the delegate's listener.
 */
package app.advice.delegate

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.advice.list.AdviceListAdapter
import app.base.delegate.AbstractDelegate
import app.model.Advice
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.item_delegate_list_advice.view.*

class AdviceDelegate(val listener: AdviceListAdapter.AdviceListListener) : AbstractDelegate() {

   override fun isForViewType(item: Any, items: MutableList<*>, position: Int): Boolean {
      return item is Advice
   }

   override fun createViewHolder(parent: ViewGroup) = createHolder(parent)

   // The casts hold because the adapter routes an item here only after isForViewType returned true
   // for it, and the holder was built by this delegate's createViewHolder.
   override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) = bind(item as Advice, viewHolder as AdviceViewHolder, payloads)

   protected fun createHolder(parent: ViewGroup) = AdviceViewHolder(parent)

   protected fun bind(item: Advice, viewHolder: AdviceViewHolder, payloads: MutableList<Any>) {
      viewHolder.bind(item)
   }

   override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
      if (viewHolder is AdviceViewHolder) {
         // Disposing stops refresh emissions from rewriting the date text of a view that now
         // belongs to another item; the ?. skips holders that were never bound.
         viewHolder.subscription?.dispose()
      }
   }

   inner class AdviceViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_list_advice)) {

      var subscription: Disposable? = null

      fun bind(advice: Advice) {
         itemView.txtUserName.text = itemView.context.getString(R.string.placeholder_username, advice.user.name)
         itemView.txtCategory.text = itemView.context.getString(R.string.placeholder_category, advice.category)
         itemView.txtCategory.setTextColor(advice.color)
         itemView.txtMessage.text = advice.message
         itemView.txtComments.text = advice.comments.toString()

         bindDate(advice)

         // The Disposable is kept so onViewRecycled can end this subscription; the lambda captures
         // this advice, so each emission reformats the date of the item bound here.
         subscription = listener.refreshSignal().subscribe { bindDate(advice) }

         itemView.setOnClickListener { listener.openAdvice(advice) }
      }

      private fun bindDate(advice: Advice) {
         itemView.txtDate.text = DateFormatter.formatRelative(advice.created)
      }
   }
}
