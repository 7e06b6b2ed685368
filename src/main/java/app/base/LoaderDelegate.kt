/*
 * Adapter delegate for mixed-item RecyclerView lists that claims each position holding a
 * LoaderItem and shows it with a fixed loader layout. Binding does nothing, so every loader row
 * looks the same.
 */
package app.base

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.LoaderItem
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate

class LoaderDelegate : AbsListItemAdapterDelegate<LoaderItem, Any, LoaderDelegate.LoaderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): LoaderViewHolder {
        return LoaderViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is LoaderItem
    }

    override fun onBindViewHolder(item: LoaderItem, viewHolder: LoaderViewHolder, payloads: MutableList<Any>) {
    }

    class LoaderViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_loader))
}
