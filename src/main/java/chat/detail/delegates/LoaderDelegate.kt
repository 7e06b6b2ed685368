/*
 * Shows a static loading row for any LoaderItem in the chat detail list. isForViewType routes
 * items by type, and newViewHolder inflates the loader layout. Binding leaves the view untouched,
 * so the row looks the same for every LoaderItem.
 */
package chat.detail.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.LoaderItem
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate

class LoaderDelegate : AbsListItemAdapterDelegate<LoaderItem, Any, LoaderDelegate.LoaderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): LoaderViewHolder {
        return newViewHolder(parent)
    }

    override fun onBindViewHolder(item: LoaderItem, viewHolder: LoaderViewHolder, payloads: MutableList<Any>) {
        bindLoader(item, viewHolder, payloads)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is LoaderItem
    }

    protected fun newViewHolder(parent: ViewGroup): LoaderViewHolder {
        return LoaderViewHolder(parent)
    }

    protected fun bindLoader(item: LoaderItem, viewHolder: LoaderViewHolder, payloads: MutableList<Any>) {
    }

    /**
     * Holds only the inflated view; no child views are looked up or kept.
     */
    inner class LoaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_chat_loader))
}
