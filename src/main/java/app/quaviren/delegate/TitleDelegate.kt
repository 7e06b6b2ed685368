/*
 * Shows each String item of a list as a title row: isForViewType claims any String,
 * createViewHolder inflates the title layout, and bindViewHolder casts the item and holder and
 * writes the text into txtTitle.
 */
package app.quaviren.delegate

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import app.ui.inflate
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.R.id as ViewIds
import app.base.delegate.AbstractDelegate

class TitleDelegate : AbstractDelegate() {

    override fun createViewHolder(parent: ViewGroup) = newViewHolder(parent)
    protected fun newViewHolder(parent: ViewGroup): TitleViewHolder {
        return TitleViewHolder(parent)
    }

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int): Boolean {
        return item is String
    }

    /**
     * The casts rely on the holder having come from createViewHolder and the item having passed
     * isForViewType; any other type throws ClassCastException. Payloads are ignored, so every bind
     * rewrites the whole title.
     */
    override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindItem(item as String, holder as TitleViewHolder, payloads)
    }
    protected fun bindItem(item: String, viewHolder: TitleViewHolder, payloads: List<Any>) {
        viewHolder.setTitle(item)
    }

    inner class TitleViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_title_quaviren)) {

        fun setTitle(title: String) {
            itemView.findViewById<TextView>(ViewIds.txtTitle).text = title
        }
    }
}
