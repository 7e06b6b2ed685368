/*
 * Renders HistoricMessage items as chat bubbles whose status line follows the message state.
 * isForViewType accepts any HistoricMessage, so it overlaps with OtherMessageDelegate's narrower
 * check, and the adapter's delegate setup decides which one draws a given message. Each bind fills
 * the text and status, then subscribes to the listener's refreshTicks so the status is redrawn on
 * every tick. onViewRecycled disposes that subscription so a recycled holder stops updating.
 */
package chat.detail.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import app.model.HistoricMessage
import app.model.MessageState
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R.id as ViewIds
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailSection
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.widget.SafeLinkMovement
import com.landatro.ombroamigo.widget.TextViewFixTouchConsume
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import io.reactivex.disposables.Disposable
import android.support.v4.content.ContextCompat

class MyMessageDelegate(private val listener: ChatDetailSection.ChatDetailListener) : AbsListItemAdapterDelegate<HistoricMessage, Any, MyMessageDelegate.MyMessageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): MyMessageViewHolder {
        return newViewHolder(parent)
    }

    override fun onBindViewHolder(item: HistoricMessage, viewHolder: MyMessageViewHolder, payloads: MutableList<Any>) {
        bindMessage(item, viewHolder, payloads)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is HistoricMessage
    }

    protected fun newViewHolder(parent: ViewGroup): MyMessageViewHolder {
        return MyMessageViewHolder(parent)
    }

    protected fun bindMessage(historic: HistoricMessage, viewHolder: MyMessageViewHolder, payloads: MutableList<Any>) {
        viewHolder.bind(historic)
    }

    /**
     * Disposing here covers holders that are recycled. The dispose inside bind covers holders
     * rebound without recycling, so at most one tick subscription per holder is live.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is MyMessageViewHolder) {
            viewHolder.subscription?.dispose()
        }
    }

    inner class MyMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_chat_message_my)) {
        /**
         * Null until the first bind. Holds the live refreshTicks subscription for the message
         * currently shown, and is disposed on rebind and on recycle.
         */
        var subscription: Disposable? = null
        fun bind(historic: HistoricMessage) {
            bindStatus(historic)

            itemView.findViewById<TextViewFixTouchConsume>(ViewIds.txtMessage)!!.setText(historic.message)
            itemView.findViewById<TextViewFixTouchConsume>(ViewIds.txtMessage)!!.movementMethod = SafeLinkMovement()

            // Each refreshTicks emission re-runs bindStatus, for example to recompute the relative
            // date for COMPLETED or HISTORIC messages.
            subscription?.dispose()
            subscription = listener.refreshTicks().subscribe { bindStatus(historic) }

            // The click handler captures this bind's message, so a reused holder reports the
            // message it currently shows.
            itemView.setOnClickListener { listener.onMessageClicked(historic) }
        }

        private fun bindStatus(historic: HistoricMessage) {
            // Colour and alpha are reset first because holders are reused. Without this, a holder
            // last bound to an ERROR message would keep the error-coloured date and
            // half-transparent text when rebound to, say, a SENDING message.
            itemView.findViewById<TextView>(ViewIds.txtDate)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.primary_text))
            itemView.findViewById<TextView>(ViewIds.txtMessage)!!.alpha = 1f

            when (historic.type) {
                MessageState.SENDING -> {
                    itemView.findViewById<TextView>(ViewIds.txtDate)!!.setText(itemView.context.getString(R.string.sending))
                }

                MessageState.COMPLETED, MessageState.HISTORIC -> {
                    itemView.findViewById<TextView>(ViewIds.txtDate)!!.setText(DateFormatter.formatRelative(historic.created))
                }

                MessageState.ERROR -> {
                    itemView.findViewById<TextView>(ViewIds.txtDate)!!.setTextColor(ContextCompat.getColor(itemView.context, R.color.error))
                    itemView.findViewById<TextView>(ViewIds.txtDate)!!.text = itemView.context.getString(R.string.error_send_comment)
                    itemView.findViewById<TextViewFixTouchConsume>(ViewIds.txtMessage)!!.alpha = .5f
                }
            }
        }


    }
}
