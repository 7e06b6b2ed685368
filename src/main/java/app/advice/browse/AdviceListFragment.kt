/*
 * Shows a paged list of advice entries with a sliding two-column category grid, and acts as the
 * AdviceView that AdvicePresenter drives through callbacks such as showAdvices, showLoading and
 * hideLoading. The items list is shared by reference with AdviceListAdapter. Besides advice it can
 * hold LoaderItem and Throwable placeholder rows, and every change to it is followed by a matching
 * notify call. Any change of search, sort or category goes through resetState. resetState empties
 * the list, resets the presenter and scroll listener, then pokes the listener so that paging
 * starts again through loadNextPage. Advice deleted in the detail screen is removed when that
 * screen returns.
 */
package app.advice.browse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.advice.delegate.AdviceDelegate
import app.advice.list.AdviceListAdapter
import app.advice2.AdvicePresenter
import app.advice2.AdviceView
import app.analytics.CompositeAnalytics
import app.base.BaseFragment
import app.base.ScreenView
import app.model.Advice
import app.model.Category
import app.model.LoaderItem
import app.model.User
import app.ui.hide
import app.ui.show
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.util.AlertHelper
import com.landatro.ombroamigo.widget.EndlessRecyclerScrollListener
import com.wunderlist.slidinglayer.SlidingLayer
import io.reactivex.Observable
import timber.log.Timber
import javax.inject.Inject

class AdviceListFragment : BaseFragment(),
        AdviceView, CategoryAdapter.CategoryListener, AdviceListAdapter.AdviceListListener, ScreenView {

    /**
     * Needs the arguments bundle set by newInstance; the "user" entry may hold null.
     */
    private val user: User? by lazy { arguments!!.getSerializable("user") as User? }
    /**
     * Passed by reference to AdviceListAdapter in setupRecyclerView, so it is mutated in place and
     * never reassigned.
     */
    private val items = mutableListOf<Any>()
    /**
     * Shared the same way with CategoryAdapter, which is why showCategories refills it instead of
     * replacing it.
     */
    private val categories = mutableListOf<Category>()
    /**
     * Stays null until a category is selected, then holds the category id as text for loadAdvices.
     */
    private var categoryId: String? = null
    /**
     * Prefilled from the user argument in onViewCreated, otherwise set by search.
     */
    private var searchQuery: String? = null
    private var noConnectionView: View? = null
    private var emptySearchView: View? = null

    private var sortOrder: String? = null
    /**
     * Kept so resetState can reset it and trigger it again by hand.
     */
    private var endlessScrollListener: EndlessRecyclerScrollListener? = null

    companion object {

        /**
         * Stores the user under the same "user" key that the lazy user property reads back.
         */
        fun newInstance(user: User? = null): BaseFragment {
            val fragment = AdviceListFragment()
            val bundle = Bundle()
            bundle.putSerializable("user", user)
            fragment.arguments = bundle
            return fragment
        }
    }

    @Inject
    lateinit var presenter: AdvicePresenter

    @Inject
    lateinit var analytics: CompositeAnalytics

    /**
     * Injection must come before attachView, because every later callback uses the injected
     * presenter.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list_advice, container, false)
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A user named "Ana Maria" gives the query "@Ana". A name with no space is used whole.
        val user = user
        if (user != null) {
            searchQuery = "@" + user.name.substringBefore(" ")
        }

        // The setup calls must run before resetState, which uses the adapter and
        // endlessScrollListener that they create.
        setupRecyclerView()
        setupCategoryList()
        setupSwipeRefresh()
        resetState()
        presenter.loadCategories()
    }

    private fun setupSwipeRefresh() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                ?.setOnRefreshListener {
                    // The spinner stays on until hideLoading sees isRefreshing and turns it off.
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setRefreshing(true)
                    resetState()
                }
    }

    private fun setupRecyclerView() {
        val recyclerView: RecyclerView = view!!.findViewById(R.id.recycleView)!!

        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = AdviceListAdapter(items, this)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        // Reaching the end of the list calls onLoadMore, which loads the next page.
        endlessScrollListener = AdviceListScrollListener(recyclerView, layoutManager, this)
        recyclerView.addOnScrollListener(endlessScrollListener!!)
    }

    /**
     * With touch sliding off and nested scrolling disabled, the grid scrolls only inside the
     * layer.
     */
    private fun setupCategoryList() {
        val categoryView = view!!.findViewById<RecyclerView>(R.id.recycleViewCategory)!!
        val slidingLayer = view!!.findViewById<SlidingLayer>(R.id.slidingMenu)!!
        // Touch sliding is off; setCategoriesOpen is the only place that moves the layer.
        slidingLayer.setSlidingEnabled(false)
        categoryView.layoutManager = GridLayoutManager(categoryView.context, 2)
        categoryView.setHasFixedSize(true)
        categoryView.adapter = CategoryAdapter(categories, this)
        categoryView.isNestedScrollingEnabled = false
    }

    override fun onResume() {
        super.onResume()
        presenter.reloadIfAllowed()
    }

    override fun onDestroyView() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycleView)!!
        val count = recyclerView.childCount
        // Only views currently attached are visited. With no children the range 0..-1 is empty.
        for (i in 0..(count -1)) {
            recyclerView.getChildAt(i)?.let {
                val holder = recyclerView.getChildViewHolder(it) as? AdviceDelegate.AdviceViewHolder
                // Disposes each row's subscription so it cannot outlive the view.
                holder?.subscription?.dispose()
                holder?.subscription = null
            }
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                ?.setOnRefreshListener(null)
        // Clears the presenter before the view is torn down.
        presenter.clear()
        noConnectionView = null
        emptySearchView = null
        super.onDestroyView()
    }

    /**
     * Guards against a posted call that runs after the view has been destroyed.
     */
    fun loadNextPage() {
        if (view == null) {
            return
        }

        // A size of 1 or less means the list is empty or holds a single placeholder row. The
        // offline stub is inflated once and reused, and the request below is still sent.
        if (items.size <= 1 && !AlertHelper.isNetworkAvailable(context)) {
            if (noConnectionView == null) {
                noConnectionView = view!!.findViewById<ViewStub>(R.id.stubNoConnection)!!.inflate()
                noConnectionView?.findViewById<Button>(R.id.btnTryAgain)?.setOnClickListener {
                    resetState()
                }
            }
            noConnectionView?.show()
        }
        presenter.loadAdvices(categoryId, searchQuery, sortOrder)
    }

    /**
     * Any new criterion restarts the list from the first page.
     */
    override fun search(query: String) {
        searchQuery = query
        resetState()
    }

    override fun sortBy(order: String) {
        sortOrder = order
        resetState()
    }

    /**
     * Restricted categories need a confirmation dialog. "No" does nothing, and a null context
     * skips the dialog, so nothing is selected.
     */
    override fun onCategoryClick(category: Category) {
        if (presenter.isRestricted(category)) {
            context?.let {
                val alert = AlertDialog.Builder(it)
                with(alert) {
                    setTitle(R.string.warning)
                    setMessage(R.string.alert_message_adult)
                    setPositiveButton(android.R.string.yes) { _, _ -> selectCategory(category) }
                    setNegativeButton(android.R.string.no, null)
                    show()
                }
            }
        } else {
            selectCategory(category)
        }

    }

    private fun selectCategory(category: Category) {
        analytics.trackCategory(category)
        // A category with a null id gives a null categoryId.
        categoryId = category.id?.toString()
        hostActivity?.onTextEntered(category.name)
        resetState()
    }

    override fun setCategoriesOpen(open: Boolean) {
        if (open) {
            view!!.findViewById<SlidingLayer>(R.id.slidingMenu)!!.openLayer(true)
        } else {
            view!!.findViewById<SlidingLayer>(R.id.slidingMenu)!!.closeLayer(true)
        }
    }

    /**
     * Appends at the old end. With 20 items and 10 new ones, the notification inserts 10 rows
     * starting at position 20.
     */
    override fun showAdvices(advices: List<Any>) {
        val currentPosition = items.size
        items.addAll(advices)
        view!!.findViewById<RecyclerView>(R.id.recycleView)!!.apply {
            adapter?.notifyItemRangeInserted(currentPosition, advices.size)
        }
    }


    override fun hideLoading() {
        if (view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing == true) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)!!.setRefreshing(false)
        }
        // Removes only the last loader row, so a single loader appended after a page is cleared
        // per call.
        val loaderIndex = items.indexOfLast { it is LoaderItem }
        if (loaderIndex != -1) {
            items.removeAt(loaderIndex)
            view!!.findViewById<RecyclerView>(R.id.recycleView)!!.apply {
                adapter?.notifyItemRemoved(loaderIndex)
            }
        }
    }

    override fun showLoading() {
        // An error row is turned back into a loader in place, keeping its position. If there is no
        // error row, nothing is added.
        val errorIndex = items.indexOfLast { it is Throwable }

        if (errorIndex != -1) {
            items.removeAt(errorIndex)
            items.add(errorIndex, LoaderItem())
            view!!.findViewById<RecyclerView>(R.id.recycleView)!!.apply {
                adapter?.notifyItemChanged(errorIndex)
            }
        }
    }

    override fun showEmptyState() {
        // The stub is inflated on first use only. Later calls just update the message and show the
        // view.
        if (emptySearchView == null) {
            emptySearchView = view!!.findViewById<ViewStub>(R.id.stubEmptySearch)!!.inflate()
        }
        emptySearchView!!.findViewById<TextView>(R.id.txtMessage)!!.let {
            // Falls back to the generic message when no query is set, otherwise puts the query
            // into the text.
            if (searchQuery.isNullOrEmpty()) {
                it.text = getString(R.string.empty_search_empty)
            } else {
                it.text = getString(R.string.empty_search, searchQuery)
            }
        }
        emptySearchView?.show()
    }

    override fun hideEmptyState() {
        emptySearchView?.hide()
    }

    override fun showError(error: Throwable) {
        Timber.e(error)
    }

    override fun getAllCategoriesName(): String {
        return getString(R.string.all_categories)
    }

    override fun showCategories(categories: List<Category>) {
        this.categories.clear()
        this.categories.addAll(categories)

        view!!.findViewById<RecyclerView>(R.id.recycleViewCategory)!!.apply {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun showCategoriesError(error: Throwable) {
        Timber.e(error)
    }

    override fun showCategoriesLoading() {
        view!!.findViewById<ProgressBar>(R.id.loaderCategory)!!.show()
    }

    override fun hideCategoriesLoading() {
        view!!.findViewById<ProgressBar>(R.id.loaderCategory)!!.hide()
    }

    override fun refreshSignal(): Observable<Unit> {
        return presenter.timer
    }

    /**
     * Order matters: clear the rows and notify before the presenter and listener reset. Otherwise
     * the adapter could briefly see stale counts.
     */
    override fun resetState() {
        noConnectionView?.hide()
        items.clear()

        view?.findViewById<RecyclerView>(R.id.recycleView)?.apply {
            adapter?.notifyDataSetChanged()
        }

        presenter.reset()
        endlessScrollListener?.resetState()
        // Calls onScrolled directly with zero deltas, so the listener re-checks the emptied list
        // without a real scroll.
        endlessScrollListener?.onScrolled(view!!.findViewById<RecyclerView>(R.id.recycleView)!!, 0, 0)
    }

    override fun openAdvice(advice: Advice) {
        val intent = AdviceDetailActivity.newIntentForAdvice(context!!, advice)
        // The result arrives in onActivityResult, which checks only the result code and the extra.
        startActivityForResult(intent, 123)
    }

    override fun retry() {
        loadNextPage()
    }

    class AdviceListScrollListener(private val view: RecyclerView, manager: LinearLayoutManager,
                                   val fragment: AdviceListFragment)
        : EndlessRecyclerScrollListener(manager) {

        /**
         * The page and item count are ignored. Loading is posted to the RecyclerView's queue
         * instead of running inside the scroll callback, and nothing is posted once the fragment
         * view is gone.
         */
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            fragment.view?.findViewById<RecyclerView>(R.id.recycleView)?.post {
                fragment.loadNextPage()
            }
        }
    }

    override fun onSetup() {
        // resetState runs only when the refresh layout is found, which means the view exists.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setRefreshing(true)
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.let {
            resetState()
        }
    }

    private fun removeAdvice(adviceId: String) {
        // Removes only the first advice whose id matches. If no advice matches, the list is left
        // unchanged.
        val position = items.indexOfFirst { it is Advice && it.id == adviceId }
        if (position >= 0) {
            items.removeAt(position)
            view!!.findViewById<RecyclerView>(R.id.recycleView)!!.apply {
                adapter?.notifyItemRemoved(position)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The detail screen reports a deleted advice through this extra. It must also return
            // RESULT_OK.
            val advice = data.getStringExtra("advice_del_id")
            if (advice != null) {
                removeAdvice(advice)
            }
        }
    }
}
