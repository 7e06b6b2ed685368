package chat.detail.delegates

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.LoaderItem
import app.ui.inflate
import com.landatro.ombroamigo.R
import adapter.AbstractDelegate

/**
 * Shows a fixed loading row for each LoaderItem in the list.
 */
class LoaderDelegate : AbstractDelegate<LoaderItem, Any, LoaderDelegate.LoaderViewHolder>() {
    override fun createViewHolder(parent: ViewGroup): LoaderViewHolder {
        return newViewHolder(parent)
    }

    override fun bindViewHolder(item: LoaderItem, viewHolder: LoaderViewHolder, payloads: MutableList<Any>) {
        bindLoader(item, viewHolder, payloads)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is LoaderItem
    }

    protected fun newViewHolder(parent: ViewGroup): LoaderViewHolder {
        return LoaderViewHolder(parent)
    }

    /**
     * Nothing is bound, so a LoaderItem's contents never change what the row shows.
     */
    protected fun bindLoader(item: LoaderItem, viewHolder: LoaderViewHolder, payloads: MutableList<Any>) {
    }

    inner class LoaderViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_chat_loader))
}
