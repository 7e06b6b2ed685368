/*
 * Shows a user's comments in a paged list: the presenter pushes rows into a shared list through
 * the view callbacks, and scrolling near the end asks the presenter for the next batch. The user
 * arrives serialized in the launch intent. The presenter must be injected and attached before the
 * recycler view is built, and it is detached on destroy.
 */
package com.landatro.ombroamigo.feature.quaviren.detail.comments.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.widget.EndlessRecyclerScrollListener
import app.comments.CommentsPresenter
import app.comments.CommentsView
import app.model.LoaderItem
import app.model.User
import kotlinx.android.synthetic.main.activity_quaviren_comments.*
import app.lock.activity.LockedActivity
import logging.ErrorLogger
import app.ui.toastResource

class QuavirenCommentsActivity : LockedActivity(),
        CommentsAdapter.OnAdviceClickListener,
        CommentsView {

    companion object {
        /**
         * Stores the user under the "user" key, which the lazy user property reads back.
         */
        fun createIntent(context: Context, user: User): Intent {
            val intent = Intent(context, QuavirenCommentsActivity::class.java)
            intent.putExtra("user", user)
            return intent
        }
    }

    lateinit var presenter: CommentsPresenter
    private var scrollListener: EndlessRecyclerScrollListener? = null

    /**
     * Throws on first access if the intent lacks a User under "user".
     */
    private val user: User by lazy { intent.getSerializableExtra("user") as User }
    /**
     * Backing list for the adapter; it is changed here and then reported to the adapter by
     * position, so each change must be followed by its matching notify call.
     */
    private val items = ArrayList<Any>()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_quaviren_comments)

        OmbroApplication.instance.coreComponent.inject(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        presenter.attachView(this)

        setupRecyclerView()
        // The adapter is in place before the presenter is first called, since the view callbacks
        // notify recyclerView.adapter.
        presenter.showPlaceholder()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    private fun setupRecyclerView() {
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = CommentsAdapter(items, this@QuavirenCommentsActivity)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

            val layoutManager = layoutManager as LinearLayoutManager

            scrollListener = object : EndlessRecyclerScrollListener(layoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    // Posting defers the load until after the scroll callback returns; page and
                    // totalItemsCount are ignored.
                    recyclerView?.post { loadComments() }
                }
            }
            addOnScrollListener(scrollListener!!)
        }
    }

    fun loadComments() {
        presenter.loadComments(user)
    }

    override fun hideLoading() {
        // removes the last loader item from the list
        val position = items.indexOfLast { it is LoaderItem }
        // Example: with [comment, comment, loader], position is 2, so row 2 is removed and
        // reported; with no loader nothing changes.
        if (position != -1) {
            items.removeAt(position)
            recyclerView.adapter?.notifyItemRemoved(position)
        }
    }

    override fun showComments(data: List<Any>) {
        // Example: 5 existing rows and 3 new ones insert at positions 5 to 7.
        val position = items.size
        items.addAll(data)

        recyclerView.adapter?.notifyItemRangeInserted(position, data.size)
    }

    override fun showError(throwable: Throwable) {
        toastResource(R.string.error)
        ErrorLogger.log(throwable)
    }

    override fun onAdviceClick(id: String) {
        startActivity(AdviceDetailActivity.newIntentForId(this, id))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
