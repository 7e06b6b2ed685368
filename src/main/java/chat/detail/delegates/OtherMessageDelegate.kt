/*
 * Renders a HistoricMessage whose userId equals the constructor's user id as a bubble with that
 * user's avatar, the message text and a relative date. bind fills the views, then subscribes to
 * the listener's refreshTicks so that only the date is redrawn on each tick. onViewRecycled
 * disposes that subscription when the holder is recycled.
 */
package chat.detail.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model.HistoricMessage
import app.model.User
import app.ui.inflate
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R.id as ViewIds
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailSection
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import com.landatro.ombroamigo.widget.SafeLinkMovement
import com.landatro.ombroamigo.widget.TextViewFixTouchConsume
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate
import io.reactivex.disposables.Disposable

class OtherMessageDelegate(private val user: User, private val listener: ChatDetailSection.ChatDetailListener) : AbsListItemAdapterDelegate<HistoricMessage, Any, OtherMessageDelegate.OtherMessageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): OtherMessageViewHolder {
        return newViewHolder(parent)
    }

    override fun onBindViewHolder(item: HistoricMessage, viewHolder: OtherMessageViewHolder, payloads: MutableList<Any>) {
        bindMessage(item, viewHolder, payloads)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        // Both conditions must hold. A non-HistoricMessage item, or a message with a different
        // userId, is left for other delegates.
        return item is HistoricMessage && item.userId == user.id
    }

    protected fun newViewHolder(parent: ViewGroup): OtherMessageViewHolder {
        return OtherMessageViewHolder(parent)
    }

    protected fun bindMessage(historic: HistoricMessage, viewHolder: OtherMessageViewHolder, payloads: MutableList<Any>) {
        viewHolder.bind(historic)
    }

    inner class OtherMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_chat_message_other)) {
        var subscription: Disposable? = null
        fun bind(historic: HistoricMessage) {
            itemView.findViewById<TextViewFixTouchConsume>(ViewIds.txtMessage)!!.setText(historic.message)
            itemView.findViewById<TextViewFixTouchConsume>(ViewIds.txtMessage)!!.movementMethod = SafeLinkMovement()
            // The avatar comes from the delegate's user, not from the message, so every row this
            // delegate draws gets the same image, chosen from that user's sex and type.
            Glide.with(itemView.context).load(DrawableResolver.getAvatarResId(itemView.context, user.sex, user.type)).into(itemView.findViewById<ImageView>(ViewIds.imgAvatar)!!)

            bindDate(historic)

            // Each refreshTicks emission recomputes the relative date text.
            subscription?.dispose()
            subscription = listener.refreshTicks().subscribe { bindDate(historic) }

            // The click handler captures this bind's message and replaces any handler from an
            // earlier bind of the reused view.
            itemView.setOnClickListener { listener.onMessageClicked(historic) }
        }

        private fun bindDate(historic: HistoricMessage) {
            itemView.findViewById<TextView>(ViewIds.txtDate)!!.setText(DateFormatter.formatRelative(historic.created))
        }
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is OtherMessageViewHolder) {
            // Works with the dispose at the start of bind: together they keep one tick
            // subscription per holder, and none after recycling.
            viewHolder.subscription?.dispose()
        }
    }
}
