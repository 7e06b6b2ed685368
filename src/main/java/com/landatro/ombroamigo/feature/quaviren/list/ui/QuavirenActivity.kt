/*
 * Shows a list of reports that can be filtered and refreshed, with each row's user opening a
 * detail pager. After injection the activity attaches itself as the presenter's view and asks it
 * to load. The presenter then calls back through showLoading, hideLoading, showDenounces and
 * showError. The results go into one ArrayList that the adapter reads directly, so every change is
 * a mutation of that list followed by notifyDataSetChanged. The closed-reports checkbox, the
 * language spinner and swipe-to-refresh each clear the list before anything new arrives; only
 * swipe-to-refresh calls load itself.
 */
package com.landatro.ombroamigo.feature.quaviren.list.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import app.base.LanguageAdapter
import app.lock.activity.LockedActivity
import app.model.Report
import app.model.User
import app.moderation.list.QuavirenListPresenter
import app.moderation.list.QuavirenListView
import app.ui.hide
import app.ui.show
import app.ui.toastResource
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.quaviren.detail.pager.ui.QuavirenPagerActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_quaviren_list.*
import logging.ErrorLogger

class QuavirenActivity : LockedActivity(), QuavirenAdapter.OnUserClickListener, QuavirenListView {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, QuavirenActivity::class.java)
        }
    }

    @Inject
    lateinit var presenter: QuavirenListPresenter

    /**
     * The adapter is built from this exact instance, so it must be mutated in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private val denounces = ArrayList<Report>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quaviren_list)

        // Injection has to come before the presenter is used on the next line, because reading an
        // uninitialised lateinit property throws.
        OmbroApplication.instance.coreComponent.inject(this)

        presenter.attachView(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        presenter.load()

        // Toggling only stores the flag on the presenter and empties the visible rows; it does not
        // call load here.
        chkUserBlocked.setOnCheckedChangeListener { _, isChecked ->
            presenter.includeClosed = isChecked
            denounces.clear()
            recyclerView.adapter?.notifyDataSetChanged()
        }

        setupLanguageSpinner()
        setupRecyclerView()
        setupSwipeRefresh()
    }

    private fun setupLanguageSpinner() {
        val languages = presenter.getLanguages()
        val adapter = LanguageAdapter(this, languages)
        spinnerLang.adapter = adapter
        // indexOfFirst gives -1 when no language's type equals the current language.
        spinnerLang.setSelection(languages.indexOfFirst { it.type == presenter.language })
        spinnerLang.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
                val item = adapter.getItem(position)
                // The double bang throws if the adapter returns null for the chosen position.
                presenter.language = item!!.type
                denounces.clear()
                recyclerView.adapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = QuavirenAdapter(denounces, this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }

    private fun setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener {
            // The spinner is turned off again in hideLoading when the presenter finishes.
            swipeRefresh.isRefreshing = true
            denounces.clear()
            recyclerView.adapter?.notifyDataSetChanged()
            // The list is emptied first, so stale rows never sit above the reloaded ones.
            presenter.load()
        }
    }

    override fun hideLoading() {
        progressBar.hide()
        // This also stops a spinner started by a swipe refresh, so both loading indicators end
        // together.
        swipeRefresh.isRefreshing = false
    }

    override fun showLoading() {
        progressBar.show()
    }

    override fun showDenounces(denounces: List<Report>) {
        // The incoming list replaces the shown rows rather than adding to them; with 3 rows shown
        // and 2 received, 2 rows remain.
        this.denounces.clear()
        this.denounces.addAll(denounces)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun showError(throwable: Throwable) {
        toastResource(R.string.error)
        ErrorLogger.log(throwable)
    }

    override fun onUserClick(user: User) {
        startActivity(QuavirenPagerActivity.createIntent(this, user))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The toolbar's Up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
