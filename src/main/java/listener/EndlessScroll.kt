package listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end, once a page
 * (until the list grows); resetState starts over when the list was replaced by a shorter one.
 */
abstract class EndlessScroll(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    private var page = 1
    private var lastCount = 0
    private var loading = true

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val total = layoutManager.itemCount
        if (total < lastCount) resetState()
        if (loading && total > lastCount) {
            loading = false
            lastCount = total
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total) {
            page++
            loading = true
            onLoadMore(page, total, view)
        }
    }

    fun resetState() {
        page = 1
        lastCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    private companion object {
        const val THRESHOLD = 3
    }
}
