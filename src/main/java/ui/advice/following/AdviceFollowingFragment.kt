/*
 * Shows a paged list of advice items in a RecyclerView and relays list events to an injected
 * presenter, which calls back into the view methods here. The `items` list is shared with the
 * adapter, so every change is followed by a matching notify call. Scrolling to the end,
 * swipe-to-refresh and the try-again button all go through resetState or
 * showNoConnectionIfOffline, which ask the presenter for data. Injection and attachView happen in
 * onCreateView, before onViewCreated first uses the presenter. onDestroyView disposes view holder
 * subscriptions and clears the presenter.
 */
package ui.advice.following

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import advicelist.AdvicePresenter
import advicelist.AdviceView
import app.advice.delegate.AdviceDelegate
import app.advice.list.AdviceListAdapter
import app.advice.list.AdviceListAdapter.AdviceListListener
import app.base.BaseFragment
import app.model.Advice
import app.model.LoaderItem
import app.ui.hide
import app.ui.show
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.util.AlertHelper
import com.landatro.ombroamigo.widget.EndlessRecyclerScrollListener
import javax.inject.Inject
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_list_advice_following.*
import timber.log.Timber

class AdviceFollowingFragment : BaseFragment(), AdviceView, AdviceListListener {

    @Inject lateinit var presenter: AdvicePresenter

    private var noConnectionView: View? = null
    private var emptySearchView: View? = null
    private var scrollListener: EndlessRecyclerScrollListener? = null

    /**
     * The adapter holds this same list, so it holds advices plus LoaderItem and Throwable rows,
     * which showLoading and hideLoading swap or remove in place.
     */
    private val items = ArrayList<Any>()

    companion object {
        fun newInstance(): BaseFragment = AdviceFollowingFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list_advice_following, container, false)
        // The lateinit presenter is only set by this injection, so it must run before attachView
        // or any other presenter access.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupSwipeRefresh()
        // Clearing state here also starts the first load through presenter.refresh and the scroll
        // listener.
        resetState()
    }

    override fun onStop() {
        super.onStop()
        presenter.reloadIfConfigChanged()
    }

    override fun onDestroyView() {
        // Release the subscriptions held by the visible view holders
        recycleView.run {
            (0 until this.childCount)
                    .mapNotNull { return@mapNotNull getChildAt(it) }
                    .forEach {
                        val viewHolder = getChildViewHolder(it)

                        // Only advice view holders carry a subscription, so other row types are
                        // skipped.
                        if (viewHolder is AdviceDelegate.AdviceViewHolder) {
                            viewHolder.subscription?.dispose()
                            viewHolder.subscription = null
                        }
                    }
        }

        swipeRefresh?.setOnRefreshListener(null)

        presenter.clear()

        // Both views were inflated from stubs in the view being destroyed, so nulling them makes
        // the next view inflate fresh copies.
        noConnectionView = null
        emptySearchView = null

        super.onDestroyView()
    }

    private fun setupSwipeRefresh() = swipeRefresh?.setOnRefreshListener {
        swipeRefresh?.run { isRefreshing = true }
        resetState()
    }

    override fun openAdvice(advice: Advice) {
        // context!! throws if the fragment is not attached when an item is opened.
        startActivityForResult(AdviceDetailActivity.newIntentForAdvice(context!!, advice), 123)
    }

    private fun setupRecyclerView() {
        recycleView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = AdviceListAdapter(items, this@AdviceFollowingFragment)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

            scrollListener = object : EndlessRecyclerScrollListener(layoutManager as LinearLayoutManager) {
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    // Posting defers the check until the RecyclerView's current scroll callback
                    // has returned.
                    this@AdviceFollowingFragment.recycleView?.post { showNoConnectionIfOffline() }
                }
            }

            addOnScrollListener(scrollListener!!)
        }
    }

    fun showNoConnectionIfOffline() {
        view?.run {
            // The next page loads at once if the list holds more than one row or the network is
            // up. An empty list while offline first shows the no-connection view, then still
            // loads.
            if (items.size > 1 || AlertHelper.isNetworkAvailable(this@AdviceFollowingFragment.context)) {
                presenter.loadNextPage()
                return
            }

            if (noConnectionView == null) {
                // A ViewStub inflates only once and then leaves the hierarchy, so the result is
                // cached and findViewById would return null on a second call.
                noConnectionView = findViewById<ViewStub>(R.id.stubNoConnection)!!.inflate()
                noConnectionView?.findViewById<Button>(R.id.btnTryAgain)?.setOnClickListener { resetState() }
            }

            noConnectionView?.let(View::show)
            presenter.loadNextPage()
        }
    }

    override fun onSetup() {
        swipeRefresh?.run { isRefreshing = true }
        // resetState only runs when the swipe layout exists.
        swipeRefresh?.run { resetState() }
    }

    override fun refreshSignal(): Observable<Unit> {
        return presenter.getPageSignal()
    }

    override fun resetState() {
        noConnectionView?.let(View::hide)

        // Items are cleared and the adapter told before refreshing, so the first new page is
        // inserted from position 0.
        items.clear()
        recycleView.adapter?.notifyDataSetChanged()
        presenter.refresh()
        scrollListener?.run {
            resetState()
            // A zero-delta scroll right after the listener's reset lets it react to the now-empty
            // list without the user scrolling.
            onScrolled(recycleView, 0, 0)
        }
    }

    override fun showAdvices(items: List<Any>) {
        val currentSize = this.items.size
        this.items.addAll(items)

        // The parameter shadows the field. With 10 rows shown and 5 new, the range inserted is
        // positions 10 to 14.
        recycleView.adapter?.run { notifyItemRangeInserted(currentSize, items.size) }
    }

    override fun showEmpty() {
        if (emptySearchView == null)
            emptySearchView = view!!.findViewById<ViewStub>(R.id.stubEmptySearch)!!.inflate()

        emptySearchView!!.show()
    }

    override fun showRefreshing() {
        emptySearchView?.let(View::hide)
    }

    override fun showError(throwable: Throwable) {
        Timber.e(throwable)
    }

    override fun retry() {
        showNoConnectionIfOffline()
    }

    override fun showLoading() {
        // Walks back from the end to find the last Throwable row. After previous() returns it,
        // nextIndex() is its position, so [a, b, err] gives 2.
        val iterator = items.listIterator(items.size)
        var index = -1
        while (iterator.hasPrevious()) {
            if (iterator.previous() is Throwable) {
                index = iterator.nextIndex()
                break
            }
        }

        if (index != -1) {
            items.removeAt(index)
            // The error row is replaced at the same position, so notifyItemChanged is enough and
            // no rows shift.
            items.add(index, LoaderItem())
            recycleView.adapter?.notifyItemChanged(index)
        }
    }

    override fun hideLoading() {
        swipeRefresh?.run {
            if (isRefreshing) {
                isRefreshing = false
            }
        }

        val iterator = items.listIterator(items.size)
        var index = -1
        while (iterator.hasPrevious()) {
            // Only the last loader row is removed. Any earlier ones stay in the list.
            if (iterator.previous() is LoaderItem) {
                index = iterator.nextIndex()
                break
            }
        }

        if (index != -1) {
            items.removeAt(index)
            recycleView.adapter?.notifyItemRemoved(index)
        }
    }
}
