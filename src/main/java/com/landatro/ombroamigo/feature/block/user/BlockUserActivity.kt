/*
 * Shows a searchable, paged list of users from BlockUserViewModel and lets the person block one of
 * them after a confirmation. onCreate binds the layout, applies insets, starts collecting two
 * view-model flows and then sets up the RecyclerView. The users flow updates the `users` list and
 * adapter through dispatchListUpdate, while the block-events flow drives a progress dialog and
 * toasts. Tapping a row opens an options dialog, which leads to a confirmation and then
 * viewModel.block. Search typing, clearing and collapsing go to viewModel.search, and scrolling
 * near the end or the adapter's refresh callback asks for the next page.
 */
package com.landatro.ombroamigo.feature.block.user

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import databinding.ActivityBlockUserBinding
import entity.User
import extensions.adjustSystemBars
import extensions.dismissSafely
import extensions.dispatchListUpdate
import extensions.showProgressDialog
import extensions.showToast
import extensions.toggleVisibility
import items.BlockUserState
import items.ListItem
import items.UserItem
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import scroll.EndlessRecyclerViewScrollListener
import timber.log.Timber
import users.BlockUserViewModel
import users.createUserAdapter

class BlockUserActivity : BaseLockedActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, BlockUserActivity::class.java)
    }

    private lateinit var binding: ActivityBlockUserBinding

    private val viewModel: BlockUserViewModel by viewModel()

    /**
     * Assigned in setupRecyclerView, which runs after observeState; the collectors only run once
     * the activity reaches STARTED, after onCreate has returned.
     */
    private var scrollListener: EndlessScrollListener? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Given to the adapter when it is built; each users emission is compared with it by size and
     * passed to dispatchListUpdate with the new list.
     */
    private val users = mutableListOf<ListItem>()
    /**
     * Built during field initialization, before onCreate; the lambdas only call into the view
     * model when a row is tapped or a refresh is requested.
     */
    private val adapter = createUserAdapter({ onUserSelected(it) }, { requestRefresh() }).also { it.setItems(users) }

    private fun onUserSelected(item: UserItem) = showOptionsDialog(item.user())

    private fun requestRefresh() = viewModel.loadNextPage()

    private fun observeState() {
        val state = viewModel.blockEvents().value()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                state.collect {
                    when (it) {
                        BlockUserState.Loading -> {
                            progressDialog = showProgressDialog(this@BlockUserActivity, R.string.loading)
                        }
                        BlockUserState.HideLoading -> {
                            // The reference is cleared after dismissal, so a later HideLoading
                            // passes null rather than a dialog that is already gone.
                            dismissSafely(progressDialog)
                            progressDialog = null
                        }
                        is BlockUserState.Error -> {
                            Timber.e(it.error())
                            showToast(this@BlockUserActivity, R.string.generic_error)
                        }
                        BlockUserState.Blocked -> showToast(this@BlockUserActivity, R.string.block_user)
                    }
                }
            }
        }

        val usersFlow = viewModel.users()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                usersFlow.collect {
                    // Toggles the empty-state layout on each emission, so an empty search result
                    // shows the message even if the list had rows before.
                    toggleVisibility(binding.layoutEmptyMessage, it.isEmpty())

                    // Restart pagination when the list got shorter
                    if (it.size < users.size) scrollListener?.resetState()

                    // Rows are matched by user id for UserItem and by the item itself otherwise,
                    // so a user whose other fields changed keeps the same row, e.g. id 7 renamed
                    // stays one row updated in place.
                    dispatchListUpdate(adapter, users, it) { item: ListItem ->
                        if (item is UserItem) item.user().id() else item
                    }
                }
            }
        }
    }

    private fun showOptionsDialog(user: User) {
        val options = arrayOf<CharSequence>(getString(R.string.block_user))
        AlertDialog.Builder(this)
            .setItems(options) { _, i -> onOptionSelected(user, i) }
            .show()
    }

    private fun onOptionSelected(user: User, option: Int) {
        when (option) {
            // Index 0 matches the single entry in the options array from showOptionsDialog; any
            // new entry needs a matching index here.
            0 -> confirmBlock(user)
        }
    }

    /**
     * The app bar takes the system-bar insets on top and sides, and the list takes bottom and side
     * insets including the keyboard, so its last rows stay above the IME; the insets are returned
     * unconsumed so child views still receive them.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val typeBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        val typeAll = insets.getInsets(
            WindowInsetsCompat.Type.ime()
                    or WindowInsetsCompat.Type.systemBars()
                    or WindowInsetsCompat.Type.statusBars()
        )

        binding.appBarLayout.setPadding(
            typeBars.left,
            typeBars.top,
            typeBars.right,
            0
        )

        binding.recyclerView.setPadding(
            typeAll.left,
            0,
            typeAll.right,
            typeAll.bottom
        )

        adjustSystemBars(this)

        return insets
    }

    private fun clearSearch(view: SearchView, v: View) {
        // Passing false for submit means onQueryTextSubmit is not called here.
        view.setQuery("", false)
        viewModel.search(null)
    }

    private fun setupRecyclerView() {
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            // The cast requires the RecyclerView's default animator to be a SimpleItemAnimator;
            // turning off change animations stops rows updated in place from cross-fading.
            val itemAnimator = itemAnimator as SimpleItemAnimator
            itemAnimator.setSupportsChangeAnimations(false)
            adapter = this@BlockUserActivity.adapter

            addItemDecoration(
                DividerItemDecoration(
                    context,
                    LinearLayoutManager.VERTICAL
                )
            )

            // The listener casts this manager to LinearLayoutManager, which holds because it was
            // set a few lines above.
            scrollListener = EndlessScrollListener(layoutManager)
            addOnScrollListener(scrollListener!!)
        }
    }

    inner class EndlessScrollListener(layoutManager: RecyclerView.LayoutManager?) :
        EndlessRecyclerViewScrollListener(layoutManager as LinearLayoutManager) {

        /**
         * The page number and item count are not used; every trigger makes the same argument-free
         * request.
         */
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            viewModel.loadNextPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBlockUserBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets -> applyWindowInsets(v, insets) }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Collection is registered before the RecyclerView exists, but emissions only arrive from
        // STARTED onward.
        observeState()
        
        setupRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_search, menu)

        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.getActionView() as SearchView
        searchView.setQueryHint(getString(R.string.search_hint))

        // Replacing the close button's click listener means its default behavior no longer runs;
        // clearSearch empties the field and resets the search itself.
        val searchClose = searchView.findViewById<View>(androidx.appcompat.R.id.search_close_btn)
        searchClose.setOnClickListener { v ->
            clearSearch(searchView, v)
        }

        searchItem.setOnActionExpandListener(
            object : MenuItem.OnActionExpandListener {
                // Returning true lets the action view expand and collapse; on collapse the search
                // is reset to null.
                override fun onMenuItemActionExpand(item: MenuItem) = true

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    viewModel.search(null)
                    return true
                }
            }
        )

        searchView.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Returns true without acting, because the search already ran on each text
                    // change.
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    viewModel.search(newText)
                    return true
                }
            }
        )

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun confirmBlock(user: User) {
        val builder = AlertDialog.Builder(this).apply {
            // The trimmed name is put into the confirmation string, e.g. "  Ana " becomes "Ana".
            val name = user.name().trim().toString()
            setMessage(getString(R.string.block_user_confirmation, name))
            setPositiveButton(R.string.block_user) { d, i -> blockUser(user, d, i) }
            setNegativeButton(android.R.string.cancel, null)
        }

        builder.show()
    }

    /**
     * The dialog and button index are not used; only the user's id reaches the view model, and the
     * results come back through blockEvents.
     */
    private fun blockUser(user: User, d: DialogInterface, which: Int) =
        viewModel.block(user.id())
}
