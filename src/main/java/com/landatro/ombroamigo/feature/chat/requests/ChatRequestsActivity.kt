/*
 * Shows the user's incoming chat requests and lets them accept, deny or deny all of them, each
 * through a confirmation dialog that forwards the choice to ChatRequestsViewModel. onCreate
 * inflates the binding, wires window insets, the toolbar, the list and the retry tap, then starts
 * two lifecycle-bound collectors. One collector turns one-off view-model events into toasts or a
 * punishment dialog. The other switches between loading, error and list views from the request
 * list state. The `requests` list is shared: the adapter renders it, and showRequests passes it to
 * `update` along with each new list.
 */
package com.landatro.ombroamigo.feature.chat.requests

import adapters.requestsAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.landatro.ombroamigo.feature.chat.list.model.ChatHeaderUiModel
import com.landatro.ombroamigo.feature.chat.list.model.ChatListItem
import com.landatro.ombroamigo.feature.chat.list.model.ChatRequestUiModel
import com.landatro.ombroamigo.feature.common.model.UserUiModel
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import databinding.ActivityChatRequestsBinding
import extensions.adjustForInsets
import extensions.hide
import extensions.setVisible
import extensions.show
import extensions.showToast
import extensions.update
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.landatro.ombroamigo.R.id as ResIds
import com.landatro.ombroamigo.R.menu as ResMenus
import com.landatro.ombroamigo.R.string as ResStrings
import state.RequestListState
import timber.log.Timber

class ChatRequestsActivity : BaseLockedActivity() {

    private val viewModel: ChatRequestsViewModel by viewModel()
    private lateinit var binding: ActivityChatRequestsBinding
    /**
     * The same list object is the adapter's `items` and the old-list argument to `update` in
     * showRequests, so it should not be replaced by another instance.
     */
    private val requests = mutableListOf<ChatListItem>()
    /**
     * Built when the activity is constructed, before onCreate; the callbacks are method
     * references, so they only run on user taps. Header taps are ignored.
     */
    private val adapter = requestsAdapter(
        onHeaderClick = {},
        onAccept = ::confirmAcceptRequest,
        onDeny = ::confirmDenyRequest,
        onDenyAll = ::confirmDenyAll,
        onClickProfile = ::onClickProfile,
    ).apply {
        items = requests
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated before setContentView and before the insets listener, which reads
        // `binding.appBar` and `binding.recyclerView`.
        binding = ActivityChatRequestsBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyWindowInsets(view, insets)
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupRecyclerView()
        setupClickListeners()
        observeState()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(ResMenus.chat_requests, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen, and the deny-all menu item goes through the same check
        // and dialog as the adapter's deny-all. Handled items return true, and unknown ids defer
        // to the superclass.
        when (item.itemId) {
            android.R.id.home -> finish()
            ResIds.actionDenyAll -> confirmDenyAll()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Pads the app bar and the list so that content stays clear of the system bars and the keyboard.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val allInsets = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()
        )
        
        // Top inset goes to the app bar
        binding.appBar.setPadding(systemBars.left, systemBars.top, systemBars.right, 0)
        
        // Side and bottom insets, including the keyboard, go to the list
        binding.recyclerView.setPadding(allInsets.left, 0, allInsets.right, allInsets.bottom)
        
        adjustForInsets()
        
        // The insets are returned without being consumed, so child views still receive them.
        return insets
    }

    private fun setupClickListeners() {
        // A tap anywhere on the error view asks the view model to retry; the outcome comes back
        // through `requestsState`, not through this listener.
        binding.viewError.setOnClickListener { onRetryClick(it) }
    }

    private fun onRetryClick(view: View) {
        viewModel.retry()
    }

    private fun observeState() {
        val events = viewModel.events.value()
        val lifecycleState = Lifecycle.State.STARTED
        // Each `collect` suspends for good, so the two streams need separate coroutines.
        // repeatOnLifecycle(STARTED) cancels collection when the activity stops and restarts it on
        // the next start, so views are not touched while the activity is stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(lifecycleState) {
                events.collect { event ->
                    when (event) {
                        ChatRequestsEvent.Success -> showToast(ResStrings.chatRequestSuccess)
                        ChatRequestsEvent.Failure -> showToast(ResStrings.chatRequestFailure)
                        ChatRequestsEvent.Blocked -> showToast(ResStrings.chatRequestBlocked)
                        ChatRequestsEvent.Punished -> showPunishDialog(null)
                        is ChatRequestsEvent.Error -> {
                            // Only the Error event logs its throwable; Success, Failure and
                            // Blocked just show a toast.
                            showToast(ResStrings.chatRequestError)
                            Timber.e(event.throwable)
                        }
                    }
                }
            }
        }

        val requestsState = viewModel.requestsState
        lifecycleScope.launch {
            repeatOnLifecycle(lifecycleState) {
                requestsState.collect { state ->
                    when (state) {
                        is RequestListState.Loading -> showLoading()
                        is RequestListState.Error -> showError(state.throwable)
                        is RequestListState.Success -> showRequests(state.items)
                    }
                }
            }
        }
    }

    private fun confirmAcceptRequest(request: ChatRequestUiModel) {
        AlertDialog.Builder(this@ChatRequestsActivity)
            .setMessage(getString(ResStrings.confirmAcceptRequestMessage, request.user.name))
            .setPositiveButton(ResStrings.confirmAcceptRequestPositive) { dialog, which ->
                viewModel.accept(request)
            }
            .setNegativeButton(ResStrings.confirmAcceptRequestNegative, null)
            .show()
    }

    private fun confirmDenyAll() {
        // If the view model reports no requests, no dialog appears, so tapping deny-all on an
        // empty list does nothing.
        if(viewModel.hasNoRequests()) {
            return
        }

        AlertDialog.Builder(this@ChatRequestsActivity)
            .setMessage(ResStrings.confirmDenyAllMessage)
            .setPositiveButton(ResStrings.confirmDenyAllPositive) { dialog, which ->
                viewModel.denyAll()
            }
            .setNegativeButton(ResStrings.dialogCancel, null)
            .show()
    }

    /**
     * The dialog has three outcomes: positive calls reject with `false`, negative calls reject
     * with `true`, and the neutral cancel button closes the dialog without calling the view model.
     */
    private fun confirmDenyRequest(request: ChatRequestUiModel) {
        AlertDialog.Builder(this@ChatRequestsActivity)
            .setMessage(getString(ResStrings.confirmDenyRequestMessage, request.user.name))
            .setPositiveButton(ResStrings.confirmDenyRequestPositive) { dialog, which ->
                viewModel.reject(request, false)
            }
            .setNegativeButton(ResStrings.confirmDenyRequestNegative) { dialog, which ->
                viewModel.reject(request, true)
            }
            .setNeutralButton(ResStrings.dialogCancel, null)
            .show()
    }

    /**
     * Hides the spinner and shows the error view with the throwable it should describe.
     */
    private fun showError(error: Throwable) {
        binding.progressBar.hide()
        binding.viewError.show()
        binding.viewError.setError(error)
    }

    /**
     * Shows only the spinner, hiding the empty-state and error views.
     */
    private fun showLoading() {
        binding.layoutEmptyChat.hide()
        binding.progressBar.show()
        binding.viewError.hide()
    }

    private fun showRequests(list: List<ChatListItem>) {
        // The empty layout is visible only for an empty list. For example, zero items shows it,
        // and the adapter is still updated to zero rows.
        binding.layoutEmptyChat.setVisible(list.isEmpty())
        binding.progressBar.hide()
        binding.viewError.hide()
        // The key lambda decides which old and new items count as the same entry: headers match by
        // title and requests by user id. Two successive lists that both hold a request from the
        // same user id are therefore treated as one item, even if other fields differ.
        adapter.update(requests, list) { item ->
            when (item) {
                is ChatHeaderUiModel -> item.title()
                is ChatRequestUiModel -> item.user.id
                else -> item
            }
        }
    }

    private fun onClickProfile(user: UserUiModel) {
        startActivity(ProfileDetailActivity.createIntent(this, user))
    }

    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter

        // The cast relies on the RecyclerView's default animator being a SimpleItemAnimator.
        // Turning off change animations keeps rows whose content changes from cross-fading.
        val animator = recyclerView.itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false

        val divider = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(divider)
    }

    companion object {

        /**
         * The intent carries no extras; this activity reads nothing from it.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ChatRequestsActivity::class.java)
        }

    }

}
