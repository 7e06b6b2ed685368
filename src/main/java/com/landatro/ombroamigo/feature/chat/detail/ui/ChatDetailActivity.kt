/*
 * Runs a single chat conversation screen. User actions go to an injected ConversationPresenter,
 * and the presenter calls back through the ConversationView overrides to add messages, toggle
 * loaders and report errors. The messages list is the data behind the ChatDetailSection adapter,
 * so each change to it is followed by the matching notify call on the same index. The lifecycle
 * sets the order: inject and attach in onCreate, open the conversation on every onPostResume,
 * cancel subscriptions in onPause, and leave and clear in onDestroy. Older pages come from both
 * PagingScrollListener and onRefresh through loadOlderMessages.
 */
package com.landatro.ombroamigo.feature.chat.detail.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.onesignal.OneSignal
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.util.NotificationStore
import com.landatro.ombroamigo.widget.EndlessLinearScrollListener
import app.conversation.ConversationPresenter
import app.conversation.ConversationView
import chat.detail.delegates.MyMessageDelegate
import chat.detail.delegates.OtherMessageDelegate
import app.ui.SimpleTextWatcher
import app.ui.dpToPx
import app.ui.hide
import app.ui.progressDialog
import app.ui.show
import app.ui.toastResource
import timber.log.Timber
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_chat_detail.*
import app.lock.activity.LockedActivity
import app.model.HistoricMessage
import app.model.LoaderItem
import app.model.NewMessage
import app.model.User

class ChatDetailActivity : LockedActivity(), ChatDetailSection.ChatDetailListener, ConversationView {

  /**
   * Builds the launch intent; the "user" and "token" keys must match the ones read back in
   * onCreate and by the token delegate.
   */
  companion object Launcher {
    fun createIntent(context: Context, user: User, token: String) =
        Intent(context, ChatDetailActivity::class.java).apply {
          putExtra("user", user)
          putExtra("token", token)
        }
  }

  @Inject
  lateinit var presenter: ConversationPresenter

  private var scrollListener: EndlessLinearScrollListener? = null
  /**
   * Read on first use; the !! throws if the activity was started without a "token" extra, as
   * createIntent always adds one.
   */
  private val token by lazy { intent.getStringExtra("token")!! }
  private lateinit var linearLayoutManager: LinearLayoutManager
  /**
   * Holds mixed item types (messages, LoaderItem placeholders, Throwable rows), which is why the
   * lookups below search by type with indexOfLast.
   */
  private val messages = mutableListOf<Any>()
  private var loadingDialog: ProgressDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_chat_detail)

    // Injection must come before attach, because presenter is lateinit and reading it earlier
    // throws.
    OmbroApplication.instance.coreComponent.inject(this)

    presenter.attach(this)

    val user: User? = intent.getSerializableExtra("user") as User?

    if (user == null) {
      toastResource(this, R.string.error)
      finish()
      return
    }

    // Cancels a pending push notification stored for this token, so it does not stay in the tray
    // while the chat is open.
    NotificationStore.findNotificationId(this, token)?.let { id ->
      OneSignal.cancelNotification(id)
    }

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.title = getString(R.string.title_chat_detail, user.name)

    // Starts disabled; the text watcher enables it once the trimmed input is non-empty.
    btnSend.isEnabled = false
    setupInput()
    setupAds()
    setupRecycler(user)
  }

  override fun onPostResume() {
    super.onPostResume()
    presenter.openConversation(token)
  }

  override fun onPause() {
    presenter.cancelSubscriptions()
    super.onPause()
  }

  private fun setupInput() {
    edtText.addTextChangedListener(SimpleTextWatcher().apply {
      setAfterTextChangedListener {
        // Whitespace-only input such as "   " trims to empty, leaving send disabled and dimmed to
        // 0.3 alpha.
        val text = it.trim()
        val empty = text.isEmpty()
        btnSend.isEnabled = !empty
        btnSend.alpha = if (empty) 0.3f else 1.0f
      }
    })

    fabScroll.setOnClickListener {
      scrollToLastMessage()
    }

    btnSend.setOnClickListener {
      sendMessage()
    }

    // Catches both the IME Done action and a hardware Enter key-down; returning false lets default
    // editor handling still run.
    edtText.setOnEditorActionListener { _, actionId, event ->
      if (actionId == EditorInfo.IME_ACTION_DONE ||
          (event != null
              && event.action == KeyEvent.ACTION_DOWN
              && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
        if (btnSend.isEnabled) {
          sendMessage()
        }
      }
      false
    }
  }

  private fun setupAds() {
    // When ads are enabled, the view is shown only after onAdLoaded and hidden again on failure.
    if (presenter.isConfigEnabled()) {
      adView.loadAd(AdRequest.Builder().build())
      adView.setAdListener(object : AdListener() {
        override fun onAdLoaded() {
          adView.show()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
          adView.hide()
        }
      })
    } else {
      adView.hide()
    }
  }

  private fun setupRecycler(user: User) {
    linearLayoutManager = LinearLayoutManager(recyclerView.context).apply {
      // Stacking from the end keeps a short list anchored to the bottom, next to the input.
      setStackFromEnd(true)
    }

    recyclerView.layoutManager = linearLayoutManager
    recyclerView.adapter = ChatDetailSection(user, messages, this)
    scrollListener = PagingScrollListener(
        recyclerView,
        recyclerView.layoutManager as LinearLayoutManager,
        this, user)

    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // With 20 items, a last visible position of 19 means at bottom, which clears the unread
        // counter on the scroll button.
        val isAtBottom = linearLayoutManager.findLastVisibleItemPosition() == messages.size - 1

        if (isAtBottom) {
          fabScroll.count = 0
        }

        // Scrolling up or reaching the bottom hides the button only while its counter is 0, so
        // unread counts stay visible.
        if (dy < 0 || isAtBottom) {
          if (fabScroll.count == 0) {
            fabScroll.hide()
            return
          }
        }

        if (dy > 0) {
          fabScroll.show()
        }
      }
    })

    recyclerView.addOnScrollListener(scrollListener!!)
  }

  override fun onDestroy() {
    // The presenter is released before the holders drop their subscriptions and before super tears
    // down the views.
    presenter.leaveChat()

    presenter.clear()
    // Only attached children are visited. Each holder's subscription is released through dispose() and
    // cleared so it is not reused.
    for (i in 0 until recyclerView.childCount) {
      val view = recyclerView.getChildAt(i) ?: continue
      val viewHolder = recyclerView.getChildViewHolder(view)
      when (viewHolder) {
        is OtherMessageDelegate.OtherMessageViewHolder -> {
          viewHolder.subscription?.dispose()
          viewHolder.subscription = null
        }
        is MyMessageDelegate.MyMessageViewHolder -> {
          viewHolder.subscription?.dispose()
          viewHolder.subscription = null
        }
      }
    }

    super.onDestroy()
  }

  override fun hideLoading() {
    layoutLoad.hide()
  }

  override fun showLoading() {
    layoutLoad.show()
  }

  override fun hideLoadingOlder() {
    // Drops the trailing loader row once an older page has finished loading; nothing changes if no
    // loader is present.
    val index = messages.indexOfLast { it is LoaderItem }

    if (index != -1) {
      messages.removeAt(index)
      recyclerView.adapter?.notifyItemRemoved(index)
    }
  }

  override fun showLoadingOlder() {
    // Turns the most recent error row back into a loader in place, so a retry reuses the same
    // position.
    val index = messages.indexOfLast { it is Throwable }

    if (index != -1) {
      messages.removeAt(index)
      messages.add(index, LoaderItem())
      recyclerView.adapter?.notifyItemChanged(index)
    }
  }

  override fun showMessage(message: Any, atTop: Boolean) {
    val position = (if (atTop) messages.size else 0)
    messages.add(position, message)

    recyclerView.adapter?.notifyItemInserted(position)
  }

  override fun showError(throwable: Throwable) {
    Timber.e(throwable)
    toastResource(this, R.string.error)
  }

  override fun showConflictError() {
    toastResource(this, R.string.chat_blocked)
  }

  override fun goBack() {
    onBackPressed()
  }

  override fun showProgressDialog() {
    // The dialog is kept so hideProgressDialog can dismiss it; the reference is cleared only if it
    // was showing.
    loadingDialog = progressDialog(this, R.string.loading)
  }

  override fun hideProgressDialog() {
    if (loadingDialog?.isShowing == true) {
      loadingDialog?.dismiss()
      loadingDialog = null
    }
  }

  override fun onHistoryLoaded() {
    // Positions the list at the last NewMessage row with a 50dp offset instead of jumping to the
    // very end.
    val index = messages.indexOfLast { it is NewMessage }

    if (index != -1) {
      val layoutManager = recyclerView.layoutManager as LinearLayoutManager
      layoutManager.scrollToPositionWithOffset(index, dpToPx(this, 50f))
    }
  }

  override fun onConversationDeleted() = toastResource(this, R.string.conversation_deleted_success)

  override fun onConversationBlocked() = toastResource(this, R.string.user_blocked_success)

  //
  // Button Clicks
  //
  override fun onBackPressed() {
    // Marks the conversation read only when the last row is a HistoricMessage; a trailing loader
    // or error row skips it.
    val item = messages.lastOrNull()

    (item as? HistoricMessage)?.let { message ->
      presenter.markConversationRead(message)
    }

    super.onBackPressed()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_chat_detail, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item?.itemId) {
      // The toolbar's up arrow goes through onBackPressed, so leaving this way also marks the
      // conversation read.
      android.R.id.home -> onBackPressed()
      R.id.action_block_user -> showBlockDialog()
      R.id.action_delete_conversation -> showDeleteDialog()
      else -> return super.onOptionsItemSelected(item)
    }

    return true
  }

  private fun showBlockDialog() {
    val builder = AlertDialog.Builder(this).apply {
      setMessage(getString(R.string.confirm_block_user, toolbar.title.trim()))
      setPositiveButton(android.R.string.yes) { _, _ -> presenter.blockConversation() }
      setNegativeButton(android.R.string.no, null)
    }

    builder.show()
  }

  private fun showDeleteDialog() {
    val builder = AlertDialog.Builder(this).apply {
      setMessage(getString(R.string.confirm_delete_conversation, toolbar.title))
      setPositiveButton(android.R.string.yes) { _, _ -> presenter.deleteConversation() }
      setNegativeButton(android.R.string.no, null)
    }

    builder.show()
  }

  override fun scrollToBottom() {
    recyclerView.layoutManager?.scrollToPosition(messages.size - 1)
  }

  override fun onNewMessages() {
    fabScroll.show()
    fabScroll.increase()
  }

  override fun isAtBottom(): Boolean {
    // On an empty list both sides are -1, because findLastVisibleItemPosition returns NO_POSITION,
    // so an empty chat counts as at bottom.
    return linearLayoutManager.findLastVisibleItemPosition() == messages.size - 1
  }

  override fun updateMessage(message: HistoricMessage) {
    // The lookup relies on the message's equals; only the matching row is rebound.
    messages.indexOf(message).let { index ->
      if (index != -1) {
        recyclerView.adapter?.notifyItemChanged(index)
      }
    }
  }

  override fun onMessageClicked(message: HistoricMessage) {
    // Tapping a message row asks the presenter to retry sending it.
    presenter.retryMessage(message)
  }

  override fun refreshTicks() = presenter.timer

  private fun scrollToLastMessage() {
    val lastIndex = messages.lastIndex

    if (lastIndex >= 0) {
      val layoutManager = recyclerView.layoutManager as LinearLayoutManager
      layoutManager.smoothScrollToPosition(recyclerView, null, messages.lastIndex)
    }
  }

  private fun sendMessage() {
    // Sending is ignored while the full loading layout is visible, and the typed text stays in the
    // field.
    if (layoutLoad.visibility == View.VISIBLE) {
      return
    }

    val text = edtText.text?.trim().toString()

    // The field is cleared before the presenter is called, so the send button is disabled again by
    // the text watcher.
    edtText.setText("")
    presenter.sendMessage(text)
  }

  /**
   * Pull-to-refresh requests the same older page as scrolling to the top.
   */
  override fun onRefresh() = presenter.loadOlderMessages()
}
