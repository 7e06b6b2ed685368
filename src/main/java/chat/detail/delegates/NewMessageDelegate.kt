/*
 * Shows a fixed marker row for any NewMessage item in the chat detail list. isForViewType routes
 * items by type, and newViewHolder inflates the new-message layout. bindItem leaves the view
 * unchanged, so every NewMessage item looks identical and has no click handling.
 */
package chat.detail.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.NewMessage
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate

class NewMessageDelegate : AbsListItemAdapterDelegate<NewMessage, Any, NewMessageDelegate.NewMessageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): NewMessageViewHolder {
        return newViewHolder(parent)
    }

    override fun onBindViewHolder(item: NewMessage, viewHolder: NewMessageViewHolder, payloads: MutableList<Any>) {
        bindItem(item, viewHolder, payloads)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is NewMessage
    }

    protected fun newViewHolder(parent: ViewGroup): NewMessageViewHolder {
        return NewMessageViewHolder(parent)
    }

    protected fun bindItem(item: NewMessage, viewHolder: NewMessageViewHolder, payloads: MutableList<Any>) {
    }

    /**
     * Keeps no view references; the inflated layout is shown as is.
     */
    inner class NewMessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_chat_new_message))
}
