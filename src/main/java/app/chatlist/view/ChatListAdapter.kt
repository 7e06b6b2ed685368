/*
 * Renders Chat items as rows with avatar, name, relative date and last message, and forwards row
 * taps to an OnChatClickListener. The adapter reads the list it was given in place, so whoever
 * owns that list must change it and then notify the adapter.
 */
package app.chatlist.view

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.Chat
import app.ui.inflate
import com.bumptech.glide.Glide
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.DateFormatter
import com.landatro.ombroamigo.util.DrawableResolver
import kotlinx.android.synthetic.main.item_chat_list.view.*

class ChatListAdapter(
    private val items: List<Chat>,
    val listener: OnChatClickListener
) : RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        return ChatViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        with(holder) {
            bind(items[position])
        }
    }

    override fun getItemCount(): Int = items.size

    inner class ChatViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.item_chat_list)) {

        /**
         * Everything is rebound, including the click listener, so a recycled holder reports the
         * chat it now shows and not the one it showed before.
         */
        fun bind(chat: Chat) {
            with(itemView) {
                Glide.with(context)
                    .load(DrawableResolver.getAvatarResId(context, chat.user.sex, chat.user.type))
                    .into(imgAvatar)

                txtName.text = context.getString(R.string.placeholder_username, chat.user.name)

                txtDate.text = DateFormatter.formatRelative(chat.updated)

                txtMessage.text = chat.lastMessage

                setOnClickListener { listener.onChatClick(chat) }
            }
        }
    }

    interface OnChatClickListener {
        fun onChatClick(chat: Chat)
    }
}
