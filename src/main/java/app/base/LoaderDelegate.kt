package app.base

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.model.LoaderItem
import app.ui.inflate
import com.landatro.ombroamigo.R
import dx.b_2

class LoaderDelegate : b_2<LoaderItem, Any, LoaderDelegate.LoaderViewHolder>() {
    override fun a(parent: ViewGroup): LoaderViewHolder {
        return LoaderViewHolder(parent)
    }

    /**
     * Matches only LoaderItem instances.
     */
    override fun a(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is LoaderItem
    }

    /**
     * Nothing is bound, because the loader row shows only its static layout.
     */
    override fun a(item: LoaderItem, viewHolder: LoaderViewHolder, payloads: MutableList<Any>) {
    }

    class LoaderViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_loader))
}
