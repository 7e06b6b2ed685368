/*
 * Shows one advice post and its comment thread in a RecyclerView, acting as the passive view for
 * AdviceDetailPresenter. onCreate attaches the presenter and passes it an id or a serialized
 * Advice from the intent, and the presenter answers through the AdviceDetailView callbacks. The
 * mutable list items backs the CommentAdapter, so every insert or removal here is paired with an
 * adapter notify call at the same index. The advice field stays null until showAdvice runs, and
 * most actions do nothing until then. Lifecycle hooks drive the IronSource banner, the follow
 * state and presenter cleanup.
 */
package com.landatro.ombroamigo.feature.advice.detailOld.ui

import app.model.User
import adapter.CommentAdapter
import android.app.Activity
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity as BaseActivity
import databinding.ActivityAdviceDetailOldBinding as ActivityAdviceDetailBinding
import app.advice.comment.AdviceDelegate
import app.advice.comment.CommentDelegateAdapter
import extensions.TextChangedDispatcher
import extensions.hide
import extensions.showProgress
import extensions.showToast
import helpers.AdBannerFactory
import helpers.KeyboardUtils
import logging.ErrorLogger
import app.model.Advice
import app.model.Comment
import org.koin.android.ext.android.inject
import presentation.AdviceDetailPresenter
import presentation.AdviceDetailView
import app.model.User as ProfileUser
import java.util.ArrayList

/**
 * Also implements CommentAdapter.Listener, so taps, load-more requests and user clicks from rows
 * arrive here and are forwarded to the presenter, mostly together with the current advice.
 */
class AdviceDetailOldActivity : BaseActivity(), AdviceDetailView, CommentAdapter.Listener {

    companion object {
        /**
         * Carries only the id under "id", so onCreate hands presenter.start a null advice and the
         * presenter works from the id alone.
         */
        fun newIntent(context: Context, id: String): Intent {
            return Intent(context, AdviceDetailOldActivity::class.java).apply {
                putExtra("id", id)
            }
        }

        /**
         * Carries the whole Advice under "advice"; onCreate reads it back with
         * getSerializableExtra, so Advice must be Serializable.
         */
        fun newIntent(context: Context, advice: Advice): Intent {
            return Intent(context, AdviceDetailOldActivity::class.java).apply {
                putExtra("advice", advice)
            }
        }
    }

    /**
     * Assigned first thing in onCreate; ScrollListener also reads it through its activity
     * reference.
     */
    private lateinit var binding: ActivityAdviceDetailBinding
    private val presenter: AdviceDetailPresenter by inject()
    /**
     * Rows of mixed types that the CommentAdapter holds by reference and getComments hands out, so
     * an index here is an adapter position.
     */
    private val items = ArrayList<Any>()
    /**
     * Null until showAdvice; sendComment, loadPage, onLoadMore and the options menu do nothing
     * while it is null.
     */
    private var advice: Advice? = null
    /**
     * Set by onFollowChanged; onCreateOptionsMenu reads it for the menu title and the follow
     * action sends its negation.
     */
    private var following = false
    private var progressDialog: ProgressDialog? = null
    /**
     * Non-null only while a banner exists: updateBanner uses it to avoid building a second one,
     * and destroyBanner clears it on pause.
     */
    private var bannerLayout: IronSourceBannerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdviceDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Attached before start so callbacks fired during start already reach this view.
        presenter.attach(this)

        // Either extra may be missing; both go to presenter.start, which chooses between them.
        val advice: Advice? = intent.getSerializableExtra("advice") as Advice?
        val id: String? = intent.getStringExtra("id")
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Starts disabled because the field is empty; the text watcher in setupComment enables it
        // once non-blank text is typed.
        binding.btnSend.isEnabled = false

        // Initialized here in onCreate, before updateBanner first runs from onPostResume.
        IronSource.init(
            this,
            getString(R.string.iron_app_key),
            IronSource.AD_UNIT.BANNER
        )

        setupComment()
        setupList()
        // Runs after setupList so rows the presenter adds already have an adapter to notify.
        presenter.start(id, advice)
    }


    private fun setupComment() {
        // Input such as "   " trims to empty, so the button stays disabled and dimmed to 0.3
        // alpha.
        binding.edtComment.addTextChangedListener(TextChangedDispatcher().apply {
            listener = {
                val isEmpty = it.trim().isEmpty()
                binding.btnSend.isEnabled = !isEmpty
                binding.btnSend.alpha = if (isEmpty) 0.3f else 1f
            }
        })

        binding.btnSend.setOnClickListener { sendComment() }
        binding.scrollDownButton.setOnClickListener { scrollToLast() }
        // Accepts both the IME Done action and a hardware Enter key-down; the isEnabled check
        // reuses the watcher's blank-text rule, so blank comments are not sent.
        binding.edtComment.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null &&
                        event.action == KeyEvent.ACTION_DOWN &&
                        event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                if (binding.btnSend.isEnabled) {
                    sendComment()
                }
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            return@setOnEditorActionListener false
        }
    }

    private fun openContactUs() {
        KeyboardUtils.openContactUs(this)
    }

    private fun scrollToLast() {
        // lastIndex is -1 for an empty list, which the guard skips.
        val last = items.lastIndex
        if (last >= 0) {
            val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
            layoutManager.smoothScrollToPosition(binding.recyclerView, null, last)
        }
    }

    /**
     * Sends the untrimmed text; the outcome comes back through clearComment, showLimitError,
     * showUrlLimitError or showInvalidContent.
     */
    private fun sendComment() {
        advice?.let {
            presenter.sendComment(it, binding.edtComment.text.toString())
        }
    }

    private fun cancelNotification(id: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels by the hashCode of the advice id with no tag, so it only removes a notification
        // posted under that same hashCode.
        manager.cancel(id.hashCode())
    }

    /**
     * Runs on every post-resume; the null check keeps repeated calls to one banner until
     * destroyBanner runs in onPause.
     */
    private fun updateBanner() {
        if (presenter.isBannerEnabled()) {
            if (bannerLayout != null) return
            val placementName = getString(R.string.banner_ad_banner_advice)
            bannerLayout = AdBannerFactory.create(this, binding.adContainer, placementName)
        } else {
            binding.adContainer.hide()
        }
    }

    private fun destroyBanner() {
        bannerLayout?.let { IronSource.destroyBanner(it) }
        bannerLayout = null
    }

    private fun setupList() {
        binding.recyclerView.apply {
            val layoutManager = LinearLayoutManager(context)
            adapter = CommentAdapter(items, this@AdviceDetailOldActivity)
            this.layoutManager = layoutManager
            addItemDecoration(DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL))
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // The listener holds this activity to read items and the scroll-down button.
            addOnScrollListener(ScrollListener(layoutManager, this@AdviceDetailOldActivity))
        }
    }

    private fun prefillMention(username: String) {
        // Only the first space-separated word of the name is used, so "Ana Souza" fills the
        // placeholder with "Ana", followed by a space so typing continues after it.
        binding.edtComment.setText(getString(R.string.placeholder_username, username.split(" ").first()) + " ")
        // Moves the cursor to the end so the reply follows the mention.
        binding.edtComment.setSelection(binding.edtComment.text?.length ?: 0)
        KeyboardUtils.showKeyboard(binding.edtComment)
    }

    private fun showDeleteAdviceDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.dialog_confirm_delete_advice)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                advice?.let { presenter.deleteAdvice(it) }
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * A null pos appends. With 10 items, pos null and 5 new rows, they land at 10..14 and the
     * adapter is told about that range. A given pos must lie in 0..items.size for addAll to accept
     * it.
     */
    override fun addItems(data: List<Any>, pos: Int?) {
        val atPosition = pos ?: items.size
        items.addAll(atPosition, data)
        binding.recyclerView.adapter?.notifyItemRangeInserted(atPosition, data.size)
    }

    override fun scrollToBottom() {
        binding.recyclerView.layoutManager?.scrollToPosition(items.size - 1)
    }

    override fun loadPage(position: Int) {
        // A position of -1 means there is no page to load.
        if (position == -1) return
        advice?.let { presenter.loadPage(it, position) }
    }

    override fun showCommentMenu(comment: Comment) {
        val items = arrayOf(
            getString(R.string.replay),
            getString(R.string.contact_us)
        )

        // Admin authors get two entries and others four; the click handler re-checks isAdmin so
        // each index is read against the array that was shown.
        val optionItems = if (comment.user.isAdmin) items
        else arrayOf(
            getString(R.string.replay),
            getString(R.string.open_chat),
            getString(R.string.quaviren),
            getString(R.string.block_user)
        )

        AlertDialog.Builder(this)
            .setItems(optionItems) { _, dialogOption ->
                if (comment.user.isAdmin) {
                    when (dialogOption) {
                        0 -> prefillMention(comment.user.name)
                        1 -> openContactUs()
                    }
                } else {
                    when (dialogOption) {
                        0 -> prefillMention(comment.user.name)
                        1 -> presenter.openChat(comment.user)
                        2 -> presenter.quaviren(comment.user, "comment", comment.message)
                        3 -> presenter.blockUser(comment.user)
                    }
                }
            }
            .show()
    }

    override fun showAdviceOptions() {
        advice ?: return

        // Same admin split as showCommentMenu but one when block: index 1 branches on isAdmin
        // again, and indexes 2 and 3 can be picked only from the four-entry non-admin array.
        val optionItems = if (advice!!.user.isAdmin) arrayOf(
            getString(R.string.replay),
            getString(R.string.contact_us)
        )
        else arrayOf(
            getString(R.string.replay),
            getString(R.string.open_chat),
            getString(R.string.quaviren),
            getString(R.string.block_user)
        )

        AlertDialog.Builder(this)
            .setItems(optionItems) { _, dialogOption ->
                when (dialogOption) {
                    0 -> prefillMention(advice!!.user.name)
                    1 -> if (advice!!.user.isAdmin) openContactUs() else presenter.openChat(advice!!.user)
                    2 -> presenter.quaviren(advice!!.user, "advice", advice!!.message)
                    3 -> presenter.blockUser(advice!!.user)
                }
            }
            .show()
    }

    override fun showAdvice(advice: Advice) {
        // Storing the advice is what enables the actions that need it; cancelNotification then
        // clears any notification posted for this advice.
        this.advice = advice
        cancelNotification(advice.id)
        // The menu is rebuilt so delete, quaviren and follow reflect the loaded advice.
        supportInvalidateOptionsMenu()
    }

    override fun onAdviceTapped() {
        advice?.let { presenter.onAdviceTapped(it) }
    }

    override fun onCommentDeleted(comment: Comment) {
        showToast(R.string.comment_deleted_success)

        // indexOf matches by equals; a comment not in the list gives -1 and nothing is removed.
        val index = items.indexOf(comment)
        if (index >= 0) {
            items.removeAt(index)
            binding.recyclerView.adapter?.notifyItemRemoved(index)
        }
    }

    /**
     * This order differs from showCommentMenu: delete is 2, block is 3, quaviren is 4. The index
     * handling below must match this array.
     */
    override fun showFullCommentMenu(comment: Comment) {
        // The "Traduzir" entry sits at index 5 and maps to presenter.translateText.
        val items = arrayOf(
            getString(R.string.replay),
            getString(R.string.open_chat),
            getString(R.string.delete),
            getString(R.string.block_user),
            getString(R.string.quaviren),
            "Traduzir",
        )

        AlertDialog.Builder(this)
            .setItems(items) { _, dialogOption ->
                when (dialogOption) {
                    0 -> prefillMention(comment.user.name)
                    1 -> presenter.openChat(comment.user)
                    2 -> confirmDeleteComment(comment)
                    3 -> presenter.blockUser(comment.user)
                    4 -> presenter.quaviren(comment.user, "comment", comment.message)
                    5 -> presenter.translateText(comment.message)
                }
            }
            .show()
    }

    private fun confirmDeleteComment(comment: Comment) {
        // The guard makes advice!! in the positive-button lambda hold, since advice is never set
        // back to null once showAdvice stores it.
        if (advice == null) return

        AlertDialog.Builder(this)
            .setMessage(R.string.dialog_confirm_delete_comment)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                presenter.deleteComment(advice!!, comment)
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    override fun onFollowChanged(following: Boolean, notificate: Boolean) {
        this.following = following

        // With notificate false the state and menu still update but no toast is shown.
        if (notificate) {
            if (following) showToast(R.string.following_success)
            else showToast(R.string.unfollowing_success)
        }

        // Rebuilds the menu so the follow item's title matches the new state.
        supportInvalidateOptionsMenu()
    }

    override fun removeCommentsOf(userId: String) {
        // Removes from the highest index down so earlier removals don't shift positions still
        // pending; matches at 2 and 5 remove 5 first, then 2. Rows that aren't Comment give null
        // from the safe cast and never match.
        items
            .indices
            .filter { (items[it] as? Comment)?.user?.id == userId }
            .reversed()
            .forEach {
                items.removeAt(it)
                binding.recyclerView.adapter?.notifyItemRemoved(it)
            }
    }

    override fun showLimitError() {
        AlertDialog.Builder(this)
            .setMessage(R.string.error_limit)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showUrlLimitError() {
        AlertDialog.Builder(this)
            .setMessage(R.string.error_limit_url)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showInvalidContent() {
        AlertDialog.Builder(this)
            .setMessage(R.string.error_invalid_content)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showMessage(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Returns the launching intent with "advice_del_id" so the caller can drop this advice; the id
     * is null if the advice never loaded.
     */
    override fun finishWithDeleted() {
        showToast(R.string.deleted_success)
        val intent = intent
        intent.putExtra("advice_del_id", advice?.id)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Called by the adapter when more comments are needed; forwards lastPosition with the current
     * advice.
     */
    override fun onLoadMore(lastPosition: Int) {
        advice?.let { presenter.loadComments(it, lastPosition) }
    }

    override fun onCommentTapped(comment: Comment) {
        advice?.let { presenter.handleCommentTap(it, comment) }
    }

    override fun onUserClicked(user: User) {
        presenter.onUserClicked(user)
    }

    override fun openProfile(user: ProfileUser) {
        startActivity(ProfileDetailActivity.newIntent(this, user))
    }

    override fun openChat(user: User, token: String) {
        startActivity(ChatDetailActivity.createIntent(this, user, token))
    }

    override fun openLogin() {
        startActivity(LoginActivity.newIntent(this))
    }

    /**
     * Delegates straight to the presenter and returns whatever it returns.
     */
    override fun refreshes() = presenter.refreshes()

    override fun notifyItemChanged(item: Any) {
        // Matched by equality; an item not in the list is ignored.
        val position = items.indexOf(item)
        if (position != -1) {
            binding.recyclerView.adapter?.notifyItemChanged(position)
        }
    }

    override fun showChatBlocked() {
        showToast(R.string.all_chat_blocked)
    }

    override fun showDeleteOption(comment: Comment) {
        AlertDialog.Builder(this)
            .setItems(arrayOf(
                getString(R.string.delete)
            )) { _, which ->
                if (which == 0) {
                    confirmDeleteComment(comment)
                }
            }
            .show()
    }

    override fun showScrollButtonState() {
        binding.scrollDownButton.show()
        // Shows the button and resets its pending count.
        binding.scrollDownButton.clearCount()
    }

    override fun showRequestCreated() {
        showToast(R.string.request_created)
    }

    override fun clearComment() {
        binding.edtComment.setText("")
    }

    override fun showQuavirenDialog(user: User, type: String, text: String) {
        val view = layoutInflater.inflate(R.layout.dialog_quaviren, null)
        val edtView = view.findViewById<EditText>(R.id.edtText)

        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.quaviren) + " @" + user.name)
            .setView(view)
            .setPositiveButton(R.string.quaviren, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // Setting the positive button's listener after show replaces the default auto-dismiss, so
        // the dialog stays open when the reason is too short.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val reason = edtView.text.toString()
                // The trimmed length must reach 20 characters; a reason of 19 characters plus
                // spaces is rejected with a toast.
                if (reason.trim().length < 20) {
                    showToast(R.string.validation_error_quaviren)
                } else {
                    // advice?.id is null if the report is sent before the advice loads.
                    presenter.sendQuaviren(user, advice?.id, type, reason, text)
                    dialog.dismiss()
                }
            }
        }

        dialog.show()
    }

    override fun showChatPermissionDialog(userId: String) {
        val view = layoutInflater.inflate(R.layout.dialog_chat_permission, null)
        val edtView = view.findViewById<EditText>(R.id.edtText)

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.request_open_chat)
            .setView(view)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(R.string.cancel, null)
            .create()

        dialog.setOnShowListener {
            // Same after-show override as in showQuavirenDialog, so an invalid request keeps the
            // dialog open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val text = edtView.text.toString()
                // The same 20-character minimum applies to the chat request text, and it reuses
                // the quaviren validation message.
                if (text.trim().length < 20) {
                    showToast(R.string.validation_error_quaviren)
                } else {
                    presenter.requestOpenChat(userId, text)
                    dialog.dismiss()
                }
            }
        }

        dialog.show()
    }

    override fun showChatBlockedError() {
        showToast(R.string.chat_blocked)
    }

    override fun removeItem(index: Int) {
        // An index at or past the end is ignored.
        if (index >= items.size) return

        items.removeAt(index)
        binding.recyclerView.adapter?.notifyItemRemoved(index)
    }

    /**
     * Returns the same list the adapter uses, not a copy.
     */
    override fun getComments() = items

    override fun showDenounced() {
        showToast(R.string.denounced)
    }

    override fun showCountryBlocked() {
        AlertDialog.Builder(this)
            .setMessage(R.string.error_country_blocked)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun hideProgress() {
        // Dismisses and clears only while the dialog is showing; one that exists but is hidden
        // keeps its reference.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun showProgress() {
        progressDialog = showProgress(R.string.loading)
    }

    override fun showAdviceNotFound() {
        showToast(R.string.error_advice_not_found)
    }

    override fun showAnonymousAdviceOptions() {
        advice ?: return

        // A five-entry order different from showAdviceOptions: block is index 2, quaviren 3 and
        // "Traduzir" 4.
        val items = arrayOf(
            getString(R.string.replay),
            getString(R.string.open_chat),
            getString(R.string.block_user),
            getString(R.string.quaviren),
            "Traduzir"
        )

        AlertDialog.Builder(this)
            .setItems(items) { _, dialogOption ->
                when (dialogOption) {
                    0 -> prefillMention(advice!!.user.name)
                    1 -> presenter.openChat(advice!!.user)
                    2 -> presenter.blockUser(advice!!.user)
                    3 -> presenter.quaviren(advice!!.user, "advice", advice!!.message)
                    4 -> presenter.translateText(advice!!.message)
                }
            }
            .show()
    }

    override fun showBlockUserDialog(user: User) {
        // The title uses only the first word of the name, prefixed with "@".
        val firstName = user.name.split(" ").first()

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.block_username, "@$firstName"))
            .setMessage(getString(R.string.dialog_block_message))
            .setPositiveButton(R.string.block_user) { _, _ ->
                presenter.confirmBlockUser(user)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun showUserBlocked() {
        showToast(R.string.user_blocked_success)
    }

    override fun onCommentEdited(oldComment: Comment, comment: Comment) {
        // An edit reported by a row is forwarded as a vote, with both the old and the new comment
        // and the current advice.
        advice?.let { presenter.voteComment(it, oldComment, comment) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_advice_detail, menu)

        // canDelete and canQuaviren receive the possibly null advice; the menu is rebuilt after
        // showAdvice and every follow change, so these checks run again.
        if (!presenter.canDelete(advice)) {
            menu.removeItem(R.id.action_delete)
        }

        if (!presenter.canQuaviren(advice)) {
            menu.removeItem(R.id.action_quaviren)
        }

        val followItem = menu.findItem(R.id.action_follow)

        if (following) {
            followItem.title = getString(R.string.unfollow)
        } else {
            followItem.title = getString(R.string.follow)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Until the advice loads, every item, home included, is consumed with no action.
        val currentAdvice = advice ?: return true

        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_follow -> {
                presenter.setFollow(currentAdvice, !following)
            }
            R.id.action_quaviren -> {
                presenter.quaviren(currentAdvice.user, "advice", currentAdvice.message)
            }
            R.id.action_delete -> {
                showDeleteAdviceDialog()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun showError(throwable: Throwable) {
        ErrorLogger.log(throwable)
        showToast(R.string.error)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Each resume refreshes the follow state and cancels the notification again, then creates
        // the banner if it is enabled.
        advice?.let {
            presenter.loadFollowState(it)
            cancelNotification(it.id)
        }
        updateBanner()
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    override fun onPause() {
        presenter.pause()
        IronSource.onPause(this)
        // The banner is destroyed on every pause; updateBanner builds a new one on the next
        // post-resume.
        destroyBanner()
        super.onPause()
    }

    override fun onBack() {
        onBackPressed()
    }

    override fun onBackPressed() {
        (items.lastOrNull() as? Comment)?.let { advice?.also { advice -> presenter.markAdviceRead(advice, it) } }
        super.onBackPressed()
    }

    override fun onEmpty() {
        showEmptyState(null)
    }

    override fun onDestroy() {
        presenter.exitAdviceChat()
        presenter.detach()

        // Visits only the views currently attached to the RecyclerView, clearing comment-row
        // disposables and disposing the advice row's subscription.
        for (i in 0 until binding.recyclerView.childCount) {
            binding.recyclerView.getChildAt(i)?.let { view ->
                when (val holder = binding.recyclerView.getChildViewHolder(view)) {
                    is CommentDelegateAdapter.CommentViewHolder -> holder.disposables.clear()
                    is AdviceDelegate.AdviceViewHolder -> {
                        holder.subscription?.dispose()
                        holder.subscription = null
                    }
                }
            }
        }

        super.onDestroy()
    }

    /**
     * Shows or hides the scroll-down button based on the scroll direction and on whether the last
     * row is visible.
     */
    class ScrollListener(
        private val layoutManager: LinearLayoutManager,
        private val activity: AdviceDetailOldActivity
    ) : RecyclerView.OnScrollListener() {

        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
            // True when the last row of items is on screen.
            val isLastItem = lastVisibleItemPosition == activity.items.size - 1

            if (isLastItem) {
                // Reaching the bottom resets the pending count to zero.
                activity.binding.scrollDownButton.count = 0
            }

            // Scrolling up or reaching the bottom hides the button only when the count is zero; a
            // non-zero count keeps it visible.
            if (dy < 0 || isLastItem) {
                if (activity.binding.scrollDownButton.count == 0) {
                    activity.binding.scrollDownButton.hide()
                    return
                }
            }

            // Any downward scroll that gets this far shows the button.
            if (dy > 0) {
                activity.binding.scrollDownButton.show()
            }
        }
    }

}
