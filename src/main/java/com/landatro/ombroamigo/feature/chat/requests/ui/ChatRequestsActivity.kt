/*
 * Shows the signed-in user's pending chat requests in a list and lets them accept, deny or block
 * the sender. The activity is the view for a Koin-injected presenter: it attaches itself in
 * onCreate, asks the presenter to load, and receives results back through the ChatRequestsView
 * callbacks. Row taps come in through the adapter listener and go through a confirmation dialog
 * before the presenter is called with the sender's user id. The items list is shared by the
 * adapter and by the update call in showRequests.
 */
package com.landatro.ombroamigo.feature.chat.requests.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.ChatRequestsAdapter
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity as BaseActivity
import com.landatro.ombroamigo.R
import databinding.ChatRequestsBinding
import extensions.hide
import extensions.show
import extensions.showProgressDialog
import extensions.showToast
import extensions.update
import logging.logError
import model.Chat
import model.ChatRequest
import org.koin.android.ext.android.inject
import presenter.ChatRequestsPresenter
import presenter.ChatRequestsView

internal class ChatRequestsActivity :
    BaseActivity(),
    ChatRequestsView,
    ChatRequestsAdapter.Listener {

    private lateinit var binding: ChatRequestsBinding

    /**
     * Resolved lazily from Koin, so the presenter is first created at attach in onCreate.
     */
    private val presenter by inject<ChatRequestsPresenter>()

    /**
     * The same list object is handed to the adapter and to update, so both read and change one
     * backing list.
     */
    private val items = ArrayList<Any>()

    /**
     * Built at construction with this activity as listener, so it already exists before onCreate
     * wires it into the RecyclerView.
     */
    private val adapter = ChatRequestsAdapter(items, this)

    private var progressDialog: ProgressDialog? = null

    // region Lifecycle methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must exist before attach, because view callbacks such as showProgress read it.
        binding = ChatRequestsBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // Configure Toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Initial setup
        presenter.attach(this)
        setupRecyclerView()
        // Called last, once the recycler has its adapter and layout manager.
        presenter.load()
    }

    override fun onDestroy() {
        // Detaching first stops presenter callbacks, then any loading dialog still showing is
        // dismissed before the window goes.
        presenter.detach()
        hideLoading()
        super.onDestroy()
    }

    // endregion

    // region ToolbarCallback

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // endregion

    // region AdapterListener

    override fun onChatClick(chat: Chat) = Unit

    override fun onAcceptClick(request: ChatRequest) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.confirm_accept_chat_request, request.user.name.trim()))
            .setPositiveButton(R.string.yes) { _, _ ->
                presenter.acceptRequest(request.user.id)
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    /**
     * Three outcomes: deny, block the user, or cancel with no presenter call.
     */
    override fun onDenyClick(request: ChatRequest) {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.confirm_deny_chat_request, request.user.name.trim()))
            .setPositiveButton(R.string.deny) { _, _ ->
                presenter.denyRequest(request.user.id)
            }
            .setNegativeButton(R.string.block_user) { _, _ ->
                presenter.blockUser(request.user.id)
            }
            .setNeutralButton(R.string.cancel, null)
            .show()
    }

    // endregion

    // region ChatRequestsView

    override fun showRequests(chatRequests: List<ChatRequest>) {
        // IdentityMapper returns every request unchanged, so the list receives the ChatRequest
        // objects themselves.
        adapter.update(items, chatRequests, IdentityMapper)
    }

    override fun onRequestAccepted() {
        showToast(R.string.request_accepted)
    }

    override fun onUserBlocked() {
        showToast(R.string.user_blocked_success)
    }

    override fun onRequestDenied() {
        showToast(R.string.request_denied)
    }

    override fun showLoading() {
        progressDialog = showProgressDialog(R.string.loading)
    }

    /**
     * Evaluates to Unit both when no dialog was ever created and when one exists, and dismisses
     * only a dialog that is still showing.
     */
    override fun hideLoading() = progressDialog?.let {
        if (it.isShowing) it.dismiss()
    } ?: Unit

    override fun showProgress() = binding.progressBar.show()

    override fun hideProgress() = binding.progressBar.hide()

    /**
     * Every error is logged in full but shown to the user only as one generic message.
     */
    override fun onError(throwable: Throwable) {
        throwable.logError()
        showToast(R.string.error)
    }

    // endregion

    // region Other private methods

    private fun setupRecyclerView() = binding.recycler.run {
        adapter = this@ChatRequestsActivity.adapter
        layoutManager = LinearLayoutManager(context)
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    // endregion

    companion object {

        /**
         * Builds an explicit intent with no extras, since the screen needs no arguments to load.
         */
        fun newIntent(context: Context): Intent =
            Intent(context, ChatRequestsActivity::class.java)
    }
}
