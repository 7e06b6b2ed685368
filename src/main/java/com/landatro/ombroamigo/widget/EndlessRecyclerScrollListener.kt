package com.landatro.ombroamigo.widget

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

abstract class EndlessRecyclerScrollListener(layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private val layoutManager: RecyclerView.LayoutManager

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private var visibleThreshold = 3
    // The page index to start loading data
    private var startingPageIndex = 0
    // The total number of items in the dataset after the last load.
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true

    private var currentPage: Int = 0

    private var canLoadMore = true

    init {
        this.layoutManager = layoutManager
    }


    /**
     * Returns the largest position in the array, or 0 when it is empty. Example: [4, 9, 7] gives
     * 9.
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        val sizeArray = lastVisibleItemPositions.size
        var maxPosition = 0
        for (i in 0..sizeArray - 1) {
            if (i == 0) {
                maxPosition = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxPosition) {
                maxPosition = lastVisibleItemPositions[i]
            }
        }
        return maxPosition
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        var lastVisibleItemPosition = 0
        val totalItemCount = layoutManager.itemCount

        // GridLayoutManager extends LinearLayoutManager, so the grid check has to come before the
        // linear one or it would never match.
        if (layoutManager is StaggeredGridLayoutManager) {
            val lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(null)
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
        } else if (layoutManager is GridLayoutManager) {
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        }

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
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            canLoadMore = false
            onLoadMore(currentPage, totalItemCount, view)
            // If the load adds no items, the count never passes previousTotal, so loading stays
            // true and no further load fires until resetState.
            loading = true
        }
    }

    // Resets paging so loading starts again from the given page
    fun resetState(page: Int = startingPageIndex) {
        this.currentPage = page
        this.previousTotal = 0
        this.loading = true
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

}
