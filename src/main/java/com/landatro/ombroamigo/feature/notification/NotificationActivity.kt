/*
 * Shows the user's notifications as a paged list fed by NotificationViewModel. Tapping a row opens
 * the screen for that notification, and the menu offers delete-all. onCreate sets up the insets,
 * toolbar, list and swipe refresh, then observeUI starts collecting two flows while the activity
 * is at least STARTED. The action flow drives the loading dialog, toasts and the punish dialog.
 * The notification flow is diffed into the adapter through the shared items list. Requests for
 * more pages come from both the adapter callback and the scroll listener.
 */
package com.landatro.ombroamigo.feature.notification

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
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
import com.landatro.ombroamigo.feature.advice.detail.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ChatDetailActivity
import com.landatro.ombroamigo.feature.chat.requests.ChatRequestsActivity
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import com.landatro.ombroamigo.feature.testimony.requests.TestimonyRequestsActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import databinding.ActivityNotificationBinding
import kotlinx.coroutines.launch
import listener.EndlessScroll
import logging.Logger
import model.NotificationAction
import model.NotificationItem
import model.NotificationUiModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import model.NotificationType
import ui.NotificationViewModel
import ui.notificationAdapter
import util.applySystemBarsStyle
import util.dismissDialog
import util.showIf
import util.showProgressDialog
import util.showToast
import util.updateItems

class NotificationActivity : BaseLockedActivity() {

    private lateinit var binding: ActivityNotificationBinding
    private val viewModel by viewModel<NotificationViewModel>()
    /**
     * Backing list given to the adapter and also passed to updateItems in observeUI, so the diff
     * compares new data against what the adapter is showing.
     */
    private val items = ArrayList<NotificationItem>()
    /**
     * Row taps go to openNotification, and the second callback lets the adapter itself request
     * another page alongside the scroll listener.
     */
    private val adapter = notificationAdapter(::openNotification, { viewModel.loadMore() }).apply {
        setItems(items)
    }
    private var progressDialog: ProgressDialog? = null
    private var scrollListener: EndlessScroll? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets -> insets.applyInsets() }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupList()
        setupSwipeRefresh()
        observeUI()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.notification, menu)
        return true
    }

    /**
     * Returns true for the two handled items; anything else is left to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.action_delete_all -> {
                showDeleteAllDialog()
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        return true
    }

    private fun setupList() {
        val recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
        // The page and count arguments are ignored; loadMore is called without them.
        val listener = object : EndlessScroll(recyclerView.layoutManager as LinearLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadMore()
            }
        }
        // Kept in a field so observeUI can reset its counters when the list shrinks.
        scrollListener = listener
        recyclerView.addOnScrollListener(listener)
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The pull spinner is cleared at once, so the only progress indicator is whatever
            // ShowLoading triggers from the action flow.
            binding.swipeRefresh.isRefreshing = false
            viewModel.refresh()
        }
    }

    /**
     * Each flow gets its own coroutine because collect suspends until cancelled; repeatOnLifecycle
     * cancels both on STOP and restarts them on START.
     */
    private fun observeUI() {
        // The action flow is obtained once here and re-collected on every restart.
        val actions = viewModel.actions.value()
        val state = Lifecycle.State.STARTED
        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                actions.collect { action ->
                    when (action) {
                        NotificationAction.ShowLoading -> progressDialog = showProgressDialog(R.string.please_wait)
                        // The field is cleared after dismissal so a repeated HideLoading has no
                        // dialog left to act on.
                        NotificationAction.HideLoading -> {
                            progressDialog.dismissDialog()
                            progressDialog = null
                        }
                        NotificationAction.NetworkError -> showToast(R.string.no_connection)
                        NotificationAction.Punished -> showPunishDialog(null)
                        is NotificationAction.Error -> {
                            showToast(R.string.generic_error)
                            Logger.error(action.message)
                        }
                    }
                }
            }
        }
        val notifications = viewModel.notifications
        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                notifications.collect { list ->
                    binding.layoutEmpty.showIf(list.isEmpty())
                    // items.size is read before updateItems runs, so it is the old size. For
                    // example, with 40 rows shown and a refresh returning 20, the listener is
                    // reset and can fetch from the first page again. Entries that are not
                    // NotificationUiModel are keyed by themselves in the diff below.
                    if (list.size < items.size) scrollListener?.resetState()
                    // notifications are matched by type and id when the list is diffed
                    adapter.updateItems(items, list) { item ->
                        if (item is NotificationUiModel) Pair(item.type, item.id) else item
                    }
                }
            }
        }
    }

    /**
     * Deletion happens only on the positive button; the negative button just closes the dialog.
     */
    private fun showDeleteAllDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.notification_delete_all_message)
            .setPositiveButton(android.R.string.yes) { _, _ -> viewModel.deleteAll() }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * The notification is marked read before navigating, whichever screen opens. The when covers
     * every NotificationType with no else branch. Advice-style types and warnings pass the
     * notification id, chat types pass both userId and id, and request types open a list screen
     * with no id.
     */
    private fun openNotification(notification: NotificationUiModel) {
        viewModel.markAsRead(notification)
        val intent = when (notification.type) {
            NotificationType.ADVICE, NotificationType.REPLY, NotificationType.MENTION, NotificationType.VOTE_COMMENT -> AdviceDetailActivity.createIntent(this, notification.id)
            NotificationType.WARNING -> WarningActivity.createIntent(this, notification.id)
            NotificationType.CHAT, NotificationType.CHAT_ACCEPT -> ChatDetailActivity.createIntent(this, notification.userId, notification.id)
            NotificationType.CHAT_REQUEST -> ChatRequestsActivity.createIntent(this)
            NotificationType.TESTIMONY -> TestimonyRequestsActivity.createIntent(this)
        }
        startActivity(intent)
    }

    /**
     * The app bar is padded for the top and side system bars. The list uses insets that combine
     * the keyboard and the bars, so its bottom padding keeps the last rows above an open keyboard.
     * The insets are returned unconsumed.
     */
    private fun WindowInsetsCompat.applyInsets(): WindowInsetsCompat {
        val insetsBars = getInsets(WindowInsetsCompat.Type.systemBars())
        val insetsIme = getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())
        binding.appBarLayout.setPadding(insetsBars.left, insetsBars.top, insetsBars.right, 0)
        binding.recyclerView.setPadding(insetsIme.left, 0, insetsIme.right, insetsIme.bottom)
        this@NotificationActivity.applySystemBarsStyle()
        return this
    }

    companion object {
        /**
         * The only way shown to build the launch intent; it carries no extras.
         */
        fun createIntent(context: Context) = Intent(context, NotificationActivity::class.java)
    }
}
