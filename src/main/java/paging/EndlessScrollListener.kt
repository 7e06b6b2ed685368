package paging

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore when the list is scrolled up to its first rows (older items come at the top).
 */
abstract class EndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager?) :
    RecyclerView.OnScrollListener() {

    abstract fun onLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = layoutManager as? LinearLayoutManager ?: return
        if (dy < 0 && manager.findFirstVisibleItemPosition() <= THRESHOLD) {
            onLoadMore()
        }
    }

    private companion object {
        const val THRESHOLD = 2
    }
}
