/*
 * Lists the user's notifications, opens the screen each one points to on tap, and offers a menu
 * action to delete them all after confirmation. SavedPresenter drives the screen through the
 * SavedView callbacks below; loading starts in onCreate and deletion starts from the confirm
 * dialog. The adapter holds a reference to the notifications list, so showItems refills that list
 * in place and notifies the adapter. The presenter is attached in onCreate and cleared in
 * onDestroy.
 */
package com.landatro.ombroamigo.feature.notification.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.warning.ui.WarningActivity
import app.ui.hide
import app.ui.progressDialog
import app.ui.setVisible
import app.ui.show
import app.ui.toastResource
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_notifications.*
import app.lock.activity.LockedActivity
import logging.ErrorLogger
import app.model.Notification
import app.model.NotificationAction
import app.saved.SavedPresenter
import app.saved.SavedView

class NotificationActivity : LockedActivity(), NotificationAdapter.OnNotificationClickListener, SavedView {

    @Inject lateinit var presenter: SavedPresenter

    private var progressDialog: ProgressDialog? = null

    /**
     * Shared with the adapter by reference; it must be changed in place, never reassigned, or the
     * adapter keeps drawing the old list.
     */
    private val notifications = ArrayList<Notification>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        // Injection must come before attachView and loadAll, which both use presenter.
        OmbroApplication.instance.coreComponent.inject(this)
        presenter.attachView(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupRecyclerView()
        // Loading starts only after the adapter is set, so items arriving through showItems have a
        // list to refresh.
        presenter.loadAll()
    }

    override fun onDestroy() {
        // Paired with attachView in onCreate and done before the superclass tears the activity
        // down.
        presenter.clear()
        super.onDestroy()
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = NotificationAdapter(notifications, this)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    }

    override fun showLoading() {
        progressBar.show()
        // The empty message stays hidden while loading; showItems decides whether to show it
        // again.
        txtEmptyMessage.hide()
    }

    override fun hideLoading() {
        progressBar.hide()
    }

    override fun showItems(notifications: List<Notification>) {
        this.notifications.clear()
        this.notifications.addAll(notifications)
        recyclerView.adapter?.notifyDataSetChanged()
        // Reads the parameter, which shadows the field; both hold the same items at this point, so
        // an empty result shows the empty message.
        txtEmptyMessage.setVisible(notifications.isEmpty())
    }

    override fun showError(throwable: Throwable) {
        toastResource(R.string.error)
        ErrorLogger.log(throwable)
    }

    override fun onNotificationClick(notification: Notification) {
        // The flag is set on the object shared with the adapter, and the full redraw drops that
        // row's unread highlight.
        notification.isRead = true
        recyclerView.adapter?.notifyDataSetChanged()
        // The when is an expression with no else, so a new NotificationAction value will not
        // compile until it is given a target screen here; ADVICE and VOTE_COMMENT both open advice
        // detail by actionId.
        val intent = when (notification.action) {
            NotificationAction.ADVICE -> AdviceDetailActivity.newIntentForId(this, notification.actionId)
            NotificationAction.VOTE_COMMENT -> AdviceDetailActivity.newIntentForId(this, notification.actionId)
            NotificationAction.CHAT -> ChatDetailActivity.createIntent(this, notification.user, notification.actionId)
            NotificationAction.WARNING -> WarningActivity.createIntent(this, notification.actionId)
        }
        startActivity(intent)
    }

    /**
     * Deletion is requested only when the user taps yes; no closes the dialog and leaves the list
     * alone.
     */
    private fun confirmDeleteAll() {
        AlertDialog.Builder(this)
            .setMessage(R.string.confirm_delete_notifications)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                presenter.deleteAll()
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_notifications, menu)
        return true
    }

    override fun showDeleting() {
        // The dialog is kept so hideDeleting can dismiss it later.
        progressDialog = progressDialog(R.string.loading)
    }

    /**
     * Does nothing if showDeleting never ran or the dialog is no longer showing.
     */
    override fun hideDeleting() {
        progressDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    override fun showEmpty() {
        // Only shows a toast; the notifications list is not touched here.
        toastResource(R.string.notifications_deleted_success)
    }

    override fun showForbidden() {
        toastResource(R.string.user_blocked)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handled items return true; any other id is passed to the superclass.
        when (item?.itemId) {
            // The toolbar up arrow closes the screen.
            android.R.id.home -> finish()
            R.id.action_delete_notifications -> confirmDeleteAll()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, NotificationActivity::class.java)
        }

    }

}
