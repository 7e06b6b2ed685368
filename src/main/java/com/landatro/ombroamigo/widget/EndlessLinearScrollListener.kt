package com.landatro.ombroamigo.widget

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

abstract class EndlessLinearScrollListener(layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private val layoutManager: LinearLayoutManager

    // More data is loaded once the position read from the layout manager
    // is at or below this value.
    private var visibleThreshold = 3
    // The total number of items in the dataset after the last load.
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true

    private var currentPage: Int = 0

    private var canLoadMore = true

    init {
        this.layoutManager = layoutManager
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        var lastVisibleItemPosition = 0
        // This value is compared directly to the threshold. It is not added to the threshold as in
        // EndlessRecyclerScrollListener.
        lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount

        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.

        if (!loading && lastVisibleItemPosition <= visibleThreshold) {
            currentPage++
            canLoadMore = false
            // currentPage is counted but not passed on. Subclasses must track their own page.
            onLoadMore(view)
            loading = true
        }
    }

    // Called when more data should be loaded
    abstract fun onLoadMore(view: RecyclerView)

}
