/*
 * Shows one advice with its comment thread in a list and routes every user action to the injected
 * AdvicePresenter, which calls back through the AdviceResultView methods here to change the
 * screen. The presenter must get this activity as its view before loadAdvice runs, and the menu
 * and most actions stay inert until onAdviceLoaded stores the advice. The items list is shared by
 * reference with the AdviceDetailSection adapter and read by ScrollListener, so each change to it
 * is followed by the matching adapter notify call. Realtime updates are subscribed on resume and
 * stopped on pause, and row subscriptions are disposed on destroy.
 */
package com.landatro.ombroamigo.feature.advice.detail.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.onesignal.OneSignal
import com.landatro.ombroamigo.OmbroApplication
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import com.landatro.ombroamigo.util.AlertHelper
import com.landatro.ombroamigo.util.NotificationStore
import app.lock.activity.LockedActivity
import app.advice.comment.AdviceDelegate.AdviceViewHolder
import app.advice.comment.CommentDelegateAdapter.CommentViewHolder
import app.ui.SimpleTextWatcher
import app.ui.hide
import app.ui.progressDialog
import app.ui.show
import app.ui.toastResource
import kotlinx.android.synthetic.main.activity_advice_detail.*
import kotlinx.android.synthetic.main.dialog_quaviren.view.*
import logging.ErrorLogger
import app.model.Advice
import app.model.Comment
import app.model.User
import app.advice.presenter.AdvicePresenter
import app.advice.presenter.AdviceResultView
import javax.inject.Inject

class AdviceDetailActivity : LockedActivity(), AdviceDetailSection.AdviceDetailListener,
        AdviceResultView {

  /**
   * Builds the two launch intents, one carrying an "advice" extra and one an "id" extra; onCreate
   * reads both keys and passes both to loadAdvice, so one of them may be null.
   */
  companion object IntentBuilder {

    fun newIntentForAdvice(context: Context, advice: Advice): Intent {
      val intent = Intent(context, AdviceDetailActivity::class.java)
      intent.putExtra("advice", advice)
      return intent
    }

    fun newIntentForId(context: Context, id: String): Intent {
      val intent = Intent(context, AdviceDetailActivity::class.java)
      intent.putExtra("id", id)
      return intent
    }
  }

  /**
   * Set by the core component's inject call in onCreate, so it can't be used before that line
   * runs.
   */
  @Inject
  lateinit var presenter: AdvicePresenter
  /**
   * Holds advice rows and comments as Any. It is the same list instance the adapter renders, so
   * adding or removing here without a notify call puts the list and the adapter out of step.
   */
  private val items = ArrayList<Any>()
  /**
   * Stays null until onAdviceLoaded; handlers that need it return early, or do nothing, while it
   * is null.
   */
  private var advice: Advice? = null
  /**
   * Written only by showFollowState. It sets the follow menu title and is passed to toggleFollow,
   * so the presenter gets the state the screen last showed.
   */
  private var following: Boolean = false
  /**
   * Kept so hideLoading can dismiss the dialog that showLoading created.
   */
  private var progressDialog: ProgressDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_advice_detail)

    OmbroApplication.instance.coreComponent.inject(this)
    // The view is attached before loadAdvice so that calls back such as insertItems and
    // onAdviceLoaded have a target.
    presenter.value = this

    val advice = intent.getSerializableExtra("advice") as Advice?
    val id = intent.getStringExtra("id")

    setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    val btnSendComment = findViewById<ImageView>(R.id.btnSendComment)
    // Starts disabled; only the text watcher in setupInputs turns it on, once the field holds
    // non-blank text.
    btnSendComment.isEnabled = false

    setupInputs()
    setupAds()
    setupRecycler()

    // Gets the serializable advice if one was passed and the id otherwise; the presenter decides
    // which one to use.
    presenter.loadAdvice(id, advice)
  }

  override fun onPostResume() {
    super.onPostResume()

    val advice = advice
    if (advice != null) {
      // Realtime updates start only once an advice is stored, so the first resume before loading
      // has finished subscribes nothing. onPause stops this with stopObserving.
      presenter.subscribeRealtime(advice)

      // Cancels any pending push notification for this advice, since the user is now looking at
      // it.
      val notificationId = NotificationStore.findNotificationId(this, advice.id)
      if (notificationId != null) {
        OneSignal.cancelNotification(notificationId)
      }
    }
  }

  override fun onPause() {
    presenter.stopObserving()
    super.onPause()
  }

  override fun onDestroy() {
    // Leaves the chat before clear, which detaches the presenter.
    presenter.leaveAdviceChat()
    presenter.clear()

    // Cleanup subscriptions
    for (i in 0 until recyclerView.childCount) {
      // childCount counts only the rows attached right now, so only their view holders are cleaned
      // here.
      val view = recyclerView.getChildAt(i) ?: continue

      val viewHolder = recyclerView.getChildViewHolder(view)
      if (viewHolder is CommentViewHolder) {
        // Comment rows keep a disposable container that is cleared and can be reused, while the
        // advice row keeps one subscription, which is disposed and set to null.
        viewHolder.disposables.clear()
      } else if (viewHolder is AdviceViewHolder) {
        viewHolder.subscription?.dispose()
        viewHolder.subscription = null
      }
    }

    super.onDestroy()
  }

  private fun setupInputs() {
    edtComment.addTextChangedListener(SimpleTextWatcher().apply {
      // Runs after each edit. Text with only whitespace counts as empty, so the button stays
      // disabled and faded at 0.3 alpha.
      setAfterTextChangedListener { s ->
        val empty = s.trim().isEmpty()

        val btnSendComment = findViewById<ImageView>(R.id.btnSendComment)
        btnSendComment.isEnabled = !empty
        btnSendComment.setAlpha(if (empty) 0.3f else 1.0f)
      }
    })

    btnSendComment.setOnClickListener { sendComment() }
    fabScroll.setOnClickListener { scrollToBottom() }

    // Treats the IME done action or an Enter key-down as send, but only while the button is
    // enabled, so blank text is never sent. Returning false leaves the event unconsumed, so the
    // default editor handling still runs.
    edtComment.setOnEditorActionListener { textView, actionId, event ->
      if (actionId == EditorInfo.IME_ACTION_DONE || event != null
              && event.action == KeyEvent.ACTION_DOWN
              && event.keyCode == KeyEvent.KEYCODE_ENTER) {
        val btnSendComment = findViewById<ImageView>(R.id.btnSendComment)
        if (btnSendComment.isEnabled) {
          sendComment()
        }
      }
      false
    }
  }

  /**
   * Called by the presenter once the advice is resolved. It stores the advice that every later
   * action needs.
   */
  override fun onAdviceLoaded(advice: Advice) {
    this.advice = advice

    val id = advice.id

    // Also cancels the matching push notification here, because on the first load onPostResume may
    // have run before the advice existed.
    val notificationId = NotificationStore.findNotificationId(this, id)
    if (notificationId != null) {
      OneSignal.cancelNotification(notificationId)
    }

    // Rebuilds the menu now that advice is known, since delete, quaviren and the follow title
    // depend on it.
    supportInvalidateOptionsMenu()
  }

  private fun setupRecycler() {
    val layoutManager = LinearLayoutManager(recyclerView.context)

    // The adapter gets the items list itself and this activity as its listener, so row taps come
    // back through onLoadMoreClicked, onCommentClicked, onCommentVoted and onAdviceClicked.
    recyclerView.adapter = AdviceDetailSection(items, this)
    recyclerView.layoutManager = layoutManager
    recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
    // The scroll listener reads this activity's items and fabScroll to show or hide the
    // scroll-to-bottom button.
    recyclerView.addOnScrollListener(ScrollListener(layoutManager, this))
  }

  private fun setupAds() {
    // Ads are requested only when the presenter reports commenting enabled; otherwise the ad view
    // is hidden right away.
    if (presenter.isCommentingEnabled()) {
      val adRequest = AdRequest.Builder().build()

      findViewById<AdView>(R.id.adView).loadAd(adRequest)
      findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
        // The ad view appears only after an ad has loaded and is hidden again if loading fails.
        override fun onAdLoaded() {
          adView.show()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
          adView.hide()
        }
      }
    } else {
      adView.hide()
    }
  }

  /**
   * Inserts a block of rows at position, or at the end when position is null. Example: with 5
   * items, a null position and 3 new rows, index is 5, and the adapter is told about 3 rows
   * inserted from 5 through 7.
   */
  override fun insertItems(data: List<Any>, position: Int?) {
    val index = position ?: items.size
    items.addAll(index, data)
    recyclerView.adapter?.notifyItemRangeInserted(index, data.size)
  }

  override fun showError(error: Throwable) {
    // Logs the throwable and shows only a generic error toast, never the error text itself.
    ErrorLogger.error(error)
    toastResource(R.string.error)
  }

  override fun showMessage(message: String) {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(message)
    builder.setPositiveButton(android.R.string.ok, null)
    builder.show()
  }

  override fun showInvalidText() {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(R.string.error_invalid_content)
    builder.setPositiveButton(android.R.string.ok, null)
    builder.show()
  }

  override fun showLinkLimitError() {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(R.string.error_limit_url)
    builder.setPositiveButton(android.R.string.ok, null)
    builder.show()
  }

  override fun showCommentLimitError() {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(R.string.error_limit)
    builder.setPositiveButton(android.R.string.ok, null)
    builder.show()
  }

  override fun showAccountBlocked() {
    toastResource(R.string.user_blocked)
  }

  override fun showNotFound() {
    toastResource(R.string.error_advice_not_found)
  }

  override fun showChatRefused() {
    toastResource(R.string.chat_blocked)
  }

  override fun showQuavirenSent() {
    toastResource(R.string.denounced)
  }

  override fun onUserBlocked(user: User) {
    toastResource(R.string.user_blocked_success)

    // Picks every comment whose user equals the blocked user and removes them from the highest
    // index down. Removing from the end first keeps the lower indices still to be removed valid;
    // with matches at 2 and 5, index 5 goes first, then 2.
    for ((key, value) in items.withIndex().filter { it.value is Comment && (it.value as Comment).user == user }.map { IndexedValue(it.index, it.value) }.reversed()) {
      items.removeAt(key)
      recyclerView.adapter?.notifyItemRemoved(key)
    }
  }

  override fun showScrollButton() {
    // Shows the scroll button and calls increase on it, once per call from the presenter.
    fabScroll.show()
    fabScroll.increase()
  }

  override fun goBack() {
    // Goes through onBackPressed, so the last comment is still marked read before leaving.
    onBackPressed()
  }

  override fun finishDeleted() {
    toastResource(R.string.deleted_success)

    // Return the deleted advice id to the caller
    intent.putExtra("advice_del_id", advice?.id)

    // Sends back this activity's own launch intent with the deleted id added, so the caller can
    // drop that advice from its list.
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  override fun startChat(user: User, token: String) {
    startActivity(ChatDetailActivity.createIntent(this, user, token))
  }

  override fun showFollowState(following: Boolean, result: Boolean) {
    // Always stores the new state. A toast is shown only when result is true, and the menu is
    // rebuilt so the follow title matches.
    this.following = following

    if (result) {
      when (following) {
        true -> toastResource(R.string.following_success)
        else -> toastResource(R.string.unfollowing_success)
      }
    }
    supportInvalidateOptionsMenu()
  }

  override fun removeItemAt(index: Int) {
    // An index at or past the end is ignored, so nothing is removed.
    if (index >= items.size) return

    items.removeAt(index)
    recyclerView.adapter?.notifyItemRemoved(index)
  }

  override fun clearCommentField() {
    edtComment.setText("")
  }

  override fun showLogin() {
    startActivity(LoginActivity.newIntent(this@AdviceDetailActivity))
  }

  override fun refreshComment(comment: Comment) {
    // Finds the row by equality with the given comment; a comment not in the list is ignored.
    val index = items.indexOf(comment)
    if (index == -1) return

    recyclerView.adapter?.notifyItemChanged(index)
  }

  override fun onLoadMoreClicked(position: Int) {
    // -1 means the row has no position any more.
    if (position == -1) return
    val advice = advice ?: return
    // Passes the row's adapter position so the presenter can load comments there and put the new
    // rows in at that point through insertItems.
    presenter.loadComments(advice, position)
  }

  override fun onCommentClicked(comment: Comment) {
    val advice = advice ?: return
    presenter.handleCommentTap(advice, comment)
  }

  override fun onCommentVoted(oldComment: Comment, comment: Comment) {
    val advice = advice ?: return
    // Passes both the previous and the updated comment so the presenter can compare them for the
    // vote.
    presenter.voteComment(advice, oldComment, comment)
  }

  override fun onAdviceClicked() {
    val advice = advice ?: return
    presenter.onAdviceTapped(advice)
  }

  /**
   * Only one entry is offered, so only which 0 does anything, and it asks for confirmation first.
   */
  override fun showOwnCommentOptions(c: Comment) {
    val items = arrayOf<CharSequence>(getString(R.string.delete))

    val builder = AlertDialog.Builder(this)
    builder.setItems(items) { _, which ->
      when (which) {
        0 -> showDeleteCommentDialog(c)
        else -> {
        }
      }
    }
    builder.show()
  }

  private fun insertMention(name: String) {
    // Uses only the first space-separated word, so "A B" becomes "A".
    val firstName = name.split(" ").first()

    // Replaces the whole field with the formatted mention plus a trailing space and puts the
    // cursor at the end, so any draft text is discarded.
    edtComment.setText(getString(R.string.placeholder_username, firstName) + " ")
    edtComment.setSelection(edtComment.text?.length ?: 0)
    AlertHelper.showKeyboard(edtComment)
  }

  private fun sendFeedbackEmail() {
    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
            "mailto", "support@app.example", null))

    // The subject is the app name followed by a fixed version suffix.
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " v1.9.2")
    // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)))
  }

  override fun showUserOptions() {
    // advice is a mutable property, so each use below re-reads it with !!; the null check here
    // runs once when the dialog is built.
    if (advice == null) return
    // The admin list has only two entries, so only branches 0 and 1 apply. For other users index 2
    // is quaviren and 3 is block. The when branches must stay in step with this array order.
    val items = if (advice!!.user.isAdmin)
      arrayOf(getString(R.string.replay), getString(R.string.contact_us))
    else
      arrayOf(getString(R.string.replay), getString(R.string.open_chat), getString(R.string.quaviren), getString(R.string.block_user))

    val builder = AlertDialog.Builder(this)
    builder.setItems(items) { _, which ->
      when (which) {
        0 -> insertMention(advice!!.user.name)
        1 -> if (advice!!.user.isAdmin) sendFeedbackEmail() else presenter.createChat(advice!!.user)
        2 -> presenter.onQuavirenRequested(advice!!.user, "advice", advice!!.message)
        3 -> presenter.onBlockRequested(advice!!.user)
        else -> {
        }
      }
    }
    builder.show()
  }

  override fun showAdminOptions() {
    if (advice == null) return
    // The order here differs from showUserOptions: block is 2 and quaviren is 3.
    val items = arrayOf<CharSequence>(getString(R.string.replay), getString(R.string.open_chat), getString(R.string.block_user), getString(R.string.quaviren), "Traduzir")

    val builder = AlertDialog.Builder(this)
    builder.setItems(items) { _, which ->
      when (which) {
        0 -> insertMention(advice!!.user.name)
        1 -> presenter.createChat(advice!!.user)
        2 -> presenter.onBlockRequested(advice!!.user)
        3 -> presenter.onQuavirenRequested(advice!!.user, "advice", advice!!.message)
        // The fifth, untranslated entry asks the presenter to translate the advice message.
        4 -> presenter.translateMessage(advice!!.message)
        else -> {
        }
      }
    }
    builder.show()
  }

  override fun showOtherCommentOptions(c: Comment) {
    // Same layout as showUserOptions: admins get reply and contact only.
    val items = if (c.user.isAdmin)
      arrayOf(getString(R.string.replay), getString(R.string.contact_us))
    else
      arrayOf(getString(R.string.replay), getString(R.string.open_chat), getString(R.string.quaviren), getString(R.string.block_user))

    val builder = AlertDialog.Builder(this)
    builder.setItems(items) { _, which ->
      when (which) {
        0 -> insertMention(c.user.name)
        1 -> if (c.user.isAdmin) sendFeedbackEmail() else presenter.createChat(c.user)
        // Passes "comment" as the type, where the advice menus pass "advice", so the presenter can
        // tell what is being reported.
        2 -> presenter.onQuavirenRequested(c.user, "comment", c.message)
        3 -> presenter.onBlockRequested(c.user)
        else -> {
        }
      }
    }
    builder.show()
  }

  override fun showAdminCommentOptions(c: Comment) {
    // This list has a delete entry at index 2, which moves block to 3, quaviren to 4 and translate
    // to 5; the when branches follow this order.
    val items = arrayOf<CharSequence>(getString(R.string.replay), getString(R.string.open_chat), getString(R.string.delete), getString(R.string.block_user), getString(R.string.quaviren), "Traduzir")

    val builder = AlertDialog.Builder(this)
    builder.setItems(items) { _, which ->
      when (which) {
        0 -> insertMention(c.user.name)
        1 -> presenter.createChat(c.user)
        // Delete goes through a confirmation dialog and does not call the presenter directly.
        2 -> showDeleteCommentDialog(c)
        3 -> presenter.onBlockRequested(c.user)
        4 -> presenter.onQuavirenRequested(c.user, "comment", c.message)
        5 -> presenter.translateMessage(c.message)
        else -> {
        }
      }
    }
    builder.show()
  }

  private fun showDeleteCommentDialog(comment: Comment) {
    if (advice == null) return
    val builder = AlertDialog.Builder(this)
    builder.setMessage(R.string.dialog_confirm_delete_comment)
    // Deletion runs only when the user confirms; removeDeletedComment later takes the row out.
    builder.setPositiveButton(android.R.string.yes) { _, _ -> presenter.deleteComment(advice!!, comment) }
    builder.setNegativeButton(android.R.string.no, null)
    builder.show()
  }

  override fun removeDeletedComment(comment: Comment) {
    toastResource(R.string.comment_deleted_success)

    // Shows the success toast even when the comment is no longer in the list; only the row removal
    // is skipped.
    val index = items.indexOf(comment)
    if (index < 0) return

    items.removeAt(index)
    recyclerView.adapter?.notifyItemRemoved(index)
  }

  override fun askBlockUser(user: User) {
    val firstName = user.name.split(" ").first()

    val builder = AlertDialog.Builder(this)
    builder.setTitle(getString(R.string.block_username, firstName))
    builder.setMessage(getString(R.string.dialog_block_message))
    // Blocking needs the stored advice and dereferences it with !! when the button is pressed.
    builder.setPositiveButton(R.string.block_user) { _, _ -> presenter.blockUser(advice!!, user) }
    builder.setNegativeButton(android.R.string.cancel, null)
    builder.show()
  }

  override fun showQuavirenForm(user: User, type: String, message: String) {
    val customView = layoutInflater.inflate(R.layout.dialog_quaviren, null)
    val edtText = customView.edtText

    val builder = AlertDialog.Builder(this)
    builder.setTitle(getString(R.string.quaviren) + " @" + user.name)
    builder.setView(customView)
    // The listener is null here and is set in the show listener below, so a tap on the button does
    // not close the dialog by default and a failed check leaves the form open.
    builder.setPositiveButton(R.string.quaviren, null)
    builder.setNegativeButton(android.R.string.cancel, null)

    val dialog = builder.create()
    dialog.setOnShowListener {
      val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
      button.setOnClickListener {
        val text = edtText.text.toString()
        val length = text.trim().length

        // Needs at least 20 characters after trimming. For example "  too short  " trims to 9, so
        // a toast is shown and the dialog stays open; the untrimmed text is what gets sent.
        if (length < 20) {
          toastResource(R.string.validation_error_quaviren)
        } else {
          // The advice id may be null here, and the message being reported is passed on together
          // with the user's own text.
          presenter.quavirenUser(user, advice?.id, type, text, message)
          dialog.dismiss()
        }
      }
    }
    dialog.show()
  }

  override fun scrollToEnd() {
    // Jumps without animation, unlike scrollToBottom, which scrolls smoothly.
    recyclerView.layoutManager?.scrollToPosition(items.size - 1)
  }

  override fun showLoading() {
    progressDialog = progressDialog(R.string.loading)
  }

  override fun hideLoading() {
    // Dismisses and drops the reference only while the dialog is showing.
    if (progressDialog != null && progressDialog!!.isShowing) {
      progressDialog?.dismiss()
      progressDialog = null
    }
  }

  /**
   * Hands the presenter's refresh subject back through the view interface.
   */
  override fun refreshTicks() = presenter.refreshSubject

  private fun confirmDeleteAdvice() {
    val builder = AlertDialog.Builder(this)
    builder.setMessage(R.string.dialog_confirm_delete_advice)
    builder.setPositiveButton(android.R.string.yes) { _, _ ->
      advice?.let { presenter.deleteAdvice(it) }
    }
    builder.setNegativeButton(android.R.string.no, null)
    builder.show()
  }

  private fun sendComment() {
    val text = edtComment.text.toString()

    // Sends the raw, untrimmed text; the field is emptied only when the presenter calls
    // clearCommentField.
    advice?.let { presenter.sendComment(it, text) }
  }

  fun scrollToBottom() {
    // lastIndex is -1 for an empty list, so there is nothing to scroll to.
    if (items.lastIndex < 0) return

    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
    layoutManager.smoothScrollToPosition(recyclerView, null, items.lastIndex)
  }

  override fun onBackPressed() {
    // Marks the advice read up to the last row, but only when that row is a comment, not the
    // advice row or a load-more row.
    val last = items.lastOrNull()
    val advice = advice

    if (last is Comment && advice != null) {
      presenter.markAdviceRead(advice, last)
    }

    super.onBackPressed()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_advice_detail, menu)

    // Both checks accept a null advice, which happens when the menu is built before loading;
    // onAdviceLoaded rebuilds it afterwards.
    if (!presenter.canDeleteAdvice(advice))
      menu.removeItem(R.id.action_delete)

    if (!presenter.isAdviceFromOthers(advice))
      menu.removeItem(R.id.action_quaviren)

    val item = menu.findItem(R.id.action_follow)
    // Shows the action that is possible now: unfollow while following, follow otherwise.
    if (following) item.title = getString(R.string.unfollow) else item.title = getString(R.string.follow)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // Until the advice loads, every item, home included, is consumed without any action.
    val advice = advice ?: return true
    when (item?.itemId) {
      android.R.id.home -> onBackPressed()
      // Passes the current state; the presenter's answer comes back through showFollowState, which
      // updates the field and the title.
      R.id.action_follow -> presenter.toggleFollow(advice, following)
      R.id.action_delete -> confirmDeleteAdvice()
      R.id.action_quaviren -> presenter.onQuavirenRequested(advice.user, "advice", advice.message)
      else -> return super.onOptionsItemSelected(item)
    }
    return true
  }

  class ScrollListener(private val layoutManager: LinearLayoutManager, private val activity: com.landatro.ombroamigo.feature.advice.detail.ui.AdviceDetailActivity)
    : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      // Checks whether the last list row is visible. Example: with 10 items, a last visible
      // position of 9 sets isLast, and the button's count goes back to 0.
      val last = layoutManager.findLastVisibleItemPosition()
      val isLast = last == activity.items.size - 1

      // Reaching the end resets the counter that showScrollButton raises with increase.
      if (isLast) activity.fabScroll.count = 0

      // Hiding takes precedence. Showing is tried only when the hide condition did not apply.
      if (hideScrollButton(dy, isLast)) return
      showScrollButton(dy)
    }

    private fun showScrollButton(dy: Int) {
      // Only downward scrolls show the button.
      if (dy > 0) activity.fabScroll.show()
    }

    private fun hideScrollButton(dy: Int, isLast: Boolean): Boolean {
      // Hides when scrolling up or at the end, but only while the count is 0.
      if ((dy < 0 || isLast) && activity.fabScroll.count == 0) {
        // Both conditions make hiding win; with a non-zero count the button stays, even when
        // scrolling up.
        activity.fabScroll.hide()
        return true
      }
      return false
    }
  }
}
