/*
 * Shows a load-more row for LoadMoreItem entries and reports clicks to the listener with the row's
 * adapter position. Binding does nothing since the row has no data to show.
 */
package app.advice.comment

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailSection.AdviceDetailListener
import app.base.delegate.AbstractDelegate
import app.model.LoadMoreItem
import app.ui.inflate

class LoadMoreDelegate(private val listener: AdviceDetailListener) : AbstractDelegate() {

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = createLoadMoreViewHolder(parent)

    override fun bindViewHolder(item: Any, viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        bindLoadMore(item as LoadMoreItem, viewHolder as LoadMoreViewHolder, payloads)
    }

    protected fun createLoadMoreViewHolder(parent: ViewGroup) = LoadMoreViewHolder(parent)

    override fun isForViewType(item: Any, items: List<Any>, position: Int) = item is LoadMoreItem

    protected fun bindLoadMore(item: LoadMoreItem, viewHolder: LoadMoreViewHolder, payloads: List<Any>) {

    }

    inner class LoadMoreViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_delegate_detail_loadmore)) {

        /**
         * The click listener is set once per holder in init rather than on each bind, and it reads
         * adapterPosition at click time so it reflects the row's current position.
         */
        init {
            itemView.setOnClickListener { listener.onLoadMoreClicked(adapterPosition) }
        }

    }

}
