/*
 * Runs one chat screen. It reads the chat token and the other user from the launching intent, then
 * builds the message list, the GIF/sticker picker and the input bar. User actions are forwarded to
 * ChatDetailViewModel, and its flows are collected back into the views while the screen is at
 * least STARTED. viewModel.init(token) runs last in onCreate, after every observer is registered.
 * A banner ad is created in onPostResume and destroyed in onPause, so each resume that allows ads
 * builds a fresh banner.
 */
package com.landatro.ombroamigo.feature.chat.detail

import account.User
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import chat.ChatDetailViewModel
import chat.createGifAdapter
import chat.createMessageAdapter
import com.bumptech.glide.Glide
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import common.AdManager
import common.HeaderItemDecoration
import common.KeyboardUtils
import common.SwipeToReplyCallback
import databinding.ActivityChatDetailBinding
import databinding.DialogBlockBinding
import databinding.DialogNoteBinding
import extensions.findAllWithTagId
import gif.GifLoadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import model.GifData
import model.GifType
import org.koin.androidx.viewmodel.ext.android.viewModel
import paging.EndlessScrollListener
import ui.BlockedReply
import ui.ChatItem
import ui.Header
import ui.Invite
import ui.Message
import ui.ReplyError
import ui.ReplyItem
import util.TextWatcherAdapter
import util.applyDefaults
import util.applyDisplayMode
import util.dp
import util.hide
import util.setSupportActionBar
import util.setVisible
import util.show
import util.showToast
import util.updateItems
import util.updateMargin

class ChatDetailActivity : BaseLockedActivity() {

    companion object {
        /**
         * Extra keys shared by every factory below and by the lazy token and user fields; they
         * must stay in sync.
         */
        private const val PARAM_USER = "user"
        private const val PARAM_TOKEN = "token"

        fun createIntent(context: Context, user: User, token: String): Intent {
            return Intent(context, ChatDetailActivity::class.java).apply {
                putExtra(PARAM_USER, user)
                putExtra(PARAM_TOKEN, token)
            }
        }

        /** From a chat push: the sender's name and the chat's token (the push's action id). */
        fun createIntentFromPush(context: Context, username: String, token: String): Intent {
            // The user carries only a name, so its id is empty; the report dialog sends user.id as
            // the chat id.
            return createIntent(context, User("", username, null), token)
        }

        /** From a notification of the list: the sender's id and the chat's token. */
        fun createIntent(context: Context, userId: String, token: String): Intent {
            // The user carries only an id, so its name is empty; the toolbar and dialogs show ""
            // for it.
            return createIntent(context, User(userId, "", null), token)
        }
    }

    private lateinit var binding: ActivityChatDetailBinding

    private val viewModel: ChatDetailViewModel by viewModel()

    /**
     * The !! makes first access throw if the intent lacks the extra, so every launch must go
     * through a createIntent variant.
     */
    private val token by lazy { intent.getStringExtra(PARAM_TOKEN)!! }
    private val user by lazy { intent.getParcelableExtra<User>(PARAM_USER)!! }

    /**
     * Backing list for the message adapter; the position lookups (isHeaderAt, isMessageAt,
     * scrolling) all index into it, so it must match what the adapter shows.
     */
    private val messages = ArrayList<ChatItem>()
    private val messageAdapter by lazy {
        // The two lambdas route message taps to the view model, link taps to openLink, and the
        // adapter's load-more request to viewModel.loadMore().
        createMessageAdapter(
            viewModel.isAdmin(),
            user,
            { viewModel.onMessageSelected(it) },
            ::openLink,
            { viewModel.loadMore() }
        ).apply {
            setItems(messages)
        }
    }
    private val gifs = ArrayList<GifData>()
    private val gifAdapter by lazy {
        // Picking an item sends it to the view model, then clears the search field and hides the
        // keyboard; clearing the field here does not reset the view model's search text.
        createGifAdapter { gifData ->
            viewModel.selectGif(gifData)
            binding.edtSearchGif.setText("")
            KeyboardUtils.hideKeyboard(binding.edtSearchGif, true)
        }.apply {
            setItems(gifs)
        }
    }

    /**
     * Non-null only while a banner exists; updateAdBanner uses it to avoid creating a second one,
     * and destroyBanner resets it.
     */
    private var bannerLayout: IronSourceBannerLayout? = null
    /**
     * Non-null only while the blocking loading dialog is on screen.
     */
    private var progressDialog: ProgressDialog? = null

    private lateinit var linearLayoutManager: LinearLayoutManager
    private var scrollListener: EndlessScrollListener? = null


    /**
     * Back first closes an open GIF search panel, and only leaves the screen when the panel is
     * already closed.
     */
    override fun onBackPressed() {
        if (viewModel.searchVisible.value) {
            viewModel.setSearchVisible(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setContentView and before any setup method, since they all
        // reach views through it.
        binding = ActivityChatDetailBinding.inflate(layoutInflater)
        enableEdgeToEdge()
        setContentView(binding.root)

        // Clears this chat's notification on open; see cancelNotification for how the id is
        // matched.
        cancelNotification(token)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Adds the keyboard (ime) to the bars, so the bottom inset grows while the keyboard is
            // open.
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.ime()
                        or WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.displayCutout()
            )

            // Only the app bar takes the top system-bar inset; its bottom stays 0.
            binding.appBar.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                0
            )

            binding.rvMessages.setPadding(bars.left, 0, bars.right, 0)

            // Only the input bar takes the bottom inset, which keeps it above the keyboard; the
            // list gets side insets only.
            binding.inputBar.setPadding(bars.left, 0, bars.right, bars.bottom)

            binding.fabScroll.updateMargin(right = bars.right)

            applyDisplayMode()

            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        Glide.with(this)
            .load(user.avatar)
            .applyDefaults(this)
            .into(binding.avatar)
        binding.tvName.text = user.name

        // Starts disabled; the text watcher in setupListeners enables it once the field holds
        // non-blank text.
        binding.btnSend.isEnabled = false
        // Syncs the toggle with the view model's stored type; its checked listener, added later in
        // setupListeners, does not fire for this call.
        binding.tglGroup.check(if (viewModel.gifType() == GifType.GIF) R.id.gifs else R.id.stickers)

        // The SDK is initialised here, before updateAdBanner in onPostResume asks AdManager for a
        // banner.
        IronSource.init(this, getString(R.string.iron_source_app_key), IronSource.AD_UNIT.BANNER)

        setupMessageList()
        setupGifList()
        setupListeners()
        observeViewModel()

        // Called after observeViewModel, so the collectors are registered before loading starts.
        viewModel.init(token)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up goes through onBackPressed, so it also closes the GIF panel first.
            android.R.id.home -> onBackPressed()

            R.id.clear_chat -> showClearChatDialog()
            R.id.block -> showBlockDialog()
            R.id.invite -> showInviteDialog()

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun setupMessageList() {
        // stackFromEnd keeps a short chat pinned to the bottom, next to the input bar.
        linearLayoutManager = LinearLayoutManager(binding.rvMessages.context).apply {
            stackFromEnd = true
        }

        binding.rvMessages.apply {
            addItemDecoration(
                HeaderItemDecoration(
                    this,
                    isHeader = { isHeaderAt(it) }))

            // Only Message rows can be swiped; headers, invites and other items return false from
            // isMessageAt.
            val callback = SwipeToReplyCallback(
                this@ChatDetailActivity,
                swipeEnabled = { isMessageAt(it) },
                onSwipe = { onMessageSwiped(it) })
            ItemTouchHelper(callback).attachToRecyclerView(binding.rvMessages)

            layoutManager = linearLayoutManager
            adapter = messageAdapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            setupScrollListener()
        }
    }

    private fun isHeaderAt(position: Int): Boolean {
        // getOrNull returns false for any out-of-range position instead of throwing.
        return messages.getOrNull(position) is Header
    }

    private fun isMessageAt(position: Int): Boolean {
        return messages.getOrNull(position) is Message
    }

    private fun onMessageSwiped(position: Int) {
        val message = messages.getOrNull(position)
        // Re-checks the type because the list can change between the swipe starting and ending.
        if (message is Message) {
            viewModel.setReplyTo(message)
        }
    }

    private fun RecyclerView.setupScrollListener() {
        // Kept in a field so the same instance is the one added to the RecyclerView at the end of
        // this method.
        scrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore() {
                // Posting defers the load until after the current scroll callback.
                binding.rvMessages.post { viewModel.loadMoreMessages() }
            }
        }

        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reaching the last row counts as having read the chat.
                val isAtBottom = isAtBottom()
                if (isAtBottom) {
                    viewModel.markRead()
                }

                // The button hides on scrolls with dy < 0 or at the bottom, but only when its
                // count is 0; it shows on any scroll with dy > 0.
                if ((dy < 0 || isAtBottom) && binding.fabScroll.count == 0) {
                    binding.fabScroll.hide()
                } else if (dy > 0) {
                    binding.fabScroll.show()
                }
            }
        })

        addOnScrollListener(scrollListener!!)
    }

    private fun setupGifList() {
        binding.recyclerViewGif.apply {
            // Three vertical staggered columns, so GIFs of different heights pack without gaps.
            layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            adapter = gifAdapter
        }
    }

    private fun setupListeners() {
        binding.edtText.addTextChangedListener(TextWatcherAdapter().apply {
            onChanged { text ->
                binding.btnSend.isEnabled = text.isNotBlank()
                // A dimmed button (alpha 0.3) signals that blank text cannot be sent.
                binding.btnSend.alpha = if (text.isBlank()) 0.3f else 1f
            }
        })
        binding.btnSend.setOnClickListener { sendMessage() }
        binding.fabScroll.setOnClickListener { scrollToLastMessage() }
        binding.btnAttach.setOnClickListener {
            val searchVisible = viewModel.searchVisible.value
            // Closing the panel moves focus back to the message field; opening it leaves focus for
            // collectGifVisibility to move to the search field.
            if (searchVisible) {
                binding.edtText.requestFocus()
            }
            viewModel.setSearchVisible(!searchVisible)
        }

        binding.edtText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                // Done or Enter sends only when there is non-blank text, using the same check as
                // the button.
                if (binding.btnSend.isEnabled) {
                    sendMessage()
                }
            }
            // Returning false leaves the IME's default handling of the action in place.
            return@setOnEditorActionListener false
        }

        binding.edtSearchGif.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                event != null &&
                event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                // The grid jumps to the top before the new search so results start from their
                // first item.
                binding.recyclerViewGif.scrollToPosition(0)
                viewModel.setSearchText(binding.edtSearchGif.text.toString())
            }
            return@setOnEditorActionListener false
        }

        binding.edtSearchGif.addTextChangedListener(TextWatcherAdapter().apply {
            onChanged { text ->
                binding.btnCleanSearch.setVisible(text.isNotEmpty())
            }
        })
        binding.btnCleanSearch.setOnClickListener {
            binding.recyclerViewGif.scrollToPosition(0)
            binding.edtSearchGif.setText("")
            // An empty search text is sent to the view model, which decides what to load for it.
            viewModel.setSearchText("")
        }
        binding.btnProfile.setOnClickListener {
            startActivity(ProfileDetailActivity.userIntent(this, user))
        }

        binding.btnCloseReply.setOnClickListener {
            viewModel.setReplyTo(null)
        }

        // Focusing the message field closes the GIF panel, so the keyboard and the picker are not
        // shown together.
        binding.edtText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && viewModel.searchVisible.value) {
                viewModel.setSearchVisible(false)
            }
        }

        binding.btnGifSearch.setOnClickListener {
            viewModel.setSearchText(binding.edtSearchGif.text.toString())
        }
        binding.tglGroup.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (!isChecked && group.checkedButtonIds.isEmpty()) {
                binding.tglGroup.post { binding.tglGroup.check(checkedId) }
            }

            if (isChecked) {
                val gifType =
                    if (checkedId == R.id.stickers) GifType.STICKER else GifType.GIF
                // The current search text goes with the new type, so switching type reruns the
                // same query.
                viewModel.setGifType(
                    type = gifType,
                    searchText = binding.edtSearchGif.text.toString()
                )
            }
        }
    }

    private fun observeViewModel() {
        // Each flow gets its own coroutine; repeatOnLifecycle cancels collection on stop and
        // restarts it on the next start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.value().collect { message -> showToast(message) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messages.collect { items -> showMessages(items) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loading.collect { loading -> showLoading(loading) }
            }
        }
        lifecycleScope.launch {
            // The helper runs its own repeatOnLifecycle, so this launch stays suspended for the
            // activity's life.
            collectReplyState(this@ChatDetailActivity, Lifecycle.State.STARTED, viewModel.reply)
        }

        lifecycleScope.launch {
            collectGifVisibility(this@ChatDetailActivity, Lifecycle.State.STARTED, viewModel.showGifsFlow)
        }

        lifecycleScope.launch {
            collectGifLoadState(this@ChatDetailActivity, Lifecycle.State.STARTED, viewModel.gifLoadState)
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.replyTo.collect { message -> binding.replyContainer.setVisible(message != null) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.searchVisible.collect { visible -> binding.gifContainer.setVisible(visible) }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only true values trigger a scroll; false is ignored.
                viewModel.scrollToInvite.collect { scroll -> if (scroll) scrollToInvite() }
            }
        }
    }

    private fun destroyBanner() {
        // Returns early when no banner exists, so calling this twice is harmless.
        val bannerLayout = bannerLayout ?: return
        IronSource.destroyBanner(bannerLayout)
        this.bannerLayout = null
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }

    override fun onPause() {
        IronSource.onPause(this)
        viewModel.onPause()
        // The banner is torn down on every pause, and onPostResume builds a new one when ads are
        // still allowed.
        destroyBanner()

        super.onPause()
    }

    override fun onPostResume() {
        super.onPostResume()
        viewModel.onPostResume()
        updateAdBanner()
    }

    private fun updateAdBanner() {
        val showAd = viewModel.showAds()

        if (showAd) {
            // The early return keeps a second banner from being created while one exists.
            if (bannerLayout != null) return

            val adUnit = getString(R.string.ad_unit_banner)
            bannerLayout =
                AdManager.createBanner(this, binding.adContainer, adUnit)
        } else {
            // When ads are off, the container is hidden so it takes no space.
            binding.adContainer.hide()
        }
    }

    private fun cancelNotification(sender: String) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Matches a notification only if it was posted with the token's hashCode as its id; on a
        // hash clash, another notification with that id would be cleared too.
        notificationManager.cancel(sender.hashCode())
    }

    private fun scrollToLastMessage() {
        // Guards the empty list, where lastIndex is -1.
        if (messages.lastIndex >= 0) {
            val layoutManager = binding.rvMessages.layoutManager as LinearLayoutManager
            layoutManager.smoothScrollToPosition(binding.rvMessages, null, messages.lastIndex)
        }
    }

    private fun scrollToBottom(lastMessageIndex: Int, smooth: Boolean) {
        if (smooth) {
            val visibleIndex = linearLayoutManager.findLastVisibleItemPosition()
            // With smooth, the method does nothing unless the user is near the end. Example:
            // lastMessageIndex 50 and last visible row 47 gives 47 < 48, so it returns; at 48 it
            // scrolls.
            if (visibleIndex < lastMessageIndex - 2) {
                return // don't scroll when is far from the bottom
            }
        }

        viewModel.markRead()
        // Despite the name, the jump itself is always instant; smooth only enables the proximity
        // check above.
        linearLayoutManager.scrollToPosition(messages.size - 1)
    }

    private fun isAtBottom(): Boolean {
        // On an empty list the layout manager reports -1 (no position), which equals size - 1, so
        // this returns true.
        return linearLayoutManager.findLastVisibleItemPosition() == messages.size - 1
    }

    private fun sendMessage() {
        // Sending is blocked while the banner container is visible; any text stays in the field.
        if (binding.bannerContainer.visibility == View.VISIBLE) {
            return
        }

        // The text is trimmed before sending, and the field is cleared before the view model call.
        val text = binding.edtText.text?.trim().toString()
        binding.edtText.setText("")

        viewModel.sendText(text)
    }

    // Opens links of the form friendshoulder://<profile id> in the profile screen
    private fun openLink(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "friendshoulder" && uri.host != null) {
            startActivity(ProfileDetailActivity.intentForId(this, uri.host!!))
            return true
        }
        // Any other scheme, or a link with no host, returns false so this handler does not take
        // the link.
        return false
    }

    private fun showClearChatDialog() {
        // Uses the part before the first space; a name with no spaces is used whole, and an empty
        // name gives "".
        val firstName = user.name.split(" ").first()
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.clear_chat, firstName))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                showReportDialog(user)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showBlockDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.block_user, user.name))
            .setPositiveButton(android.R.string.yes) { _, _ -> viewModel.block() }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    private fun showReportDialog(user: User) {
        val dialogBinding = DialogNoteBinding.inflate(layoutInflater)

        val firstName = user.name.split(" ").first()
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.report, firstName))
            .setMessage(R.string.report_message)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.submit) { _, _ ->
                viewModel.report(
                    chatId = user.id,
                    block = dialogBinding.cbBlock.isChecked,
                    reason = dialogBinding.edtReason.text.toString()
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showInviteDialog() {
        val dialogBinding = DialogBlockBinding.inflate(layoutInflater)

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.invite) + " " + user.name)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.invite, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .apply {
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        val text = dialogBinding.edtMessage.text.toString()
                        // Needs at least 20 characters after trimming, so "  hi  " (2 characters)
                        // is rejected with a toast and the dialog stays open.
                        if (text.trim().length < 20) {
                            showToast(R.string.invite_too_short)
                        } else {
                            viewModel.sendInvite(text)
                            dismiss()
                        }
                    }
                }
            }
            .show()
    }

    private fun scrollToInvite() {
        // Targets the last Invite in the list; does nothing when there is none.
        val index = messages.indexOfLast { it is Invite }
        if (index != -1) {
            // Places the invite 50dp below the top edge instead of flush with it.
            linearLayoutManager.scrollToPositionWithOffset(index, 50.dp)
        }
    }

    private fun showMessages(items: List<ChatItem>) {
        // Diffs the new items against messages by id, then scrolls only if the user was near the
        // end.
        updateItems(messageAdapter, messages, items) { it.id }
        scrollToBottom(items.size, true)
    }

    private fun showLoading(loading: Boolean) {
        if (loading) {
            // A second true while the dialog is already showing does not open another one.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this).apply {
                    // Not cancelable, so the dialog stays until loading becomes false.
                    setCancelable(false)
                    show()
                }
            }
        } else {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    private fun updateGifs(gifs: List<GifData>) {
        // Ends the Loading state's shimmer and shows the grid before the items are diffed in by
        // id.
        binding.gifLoadingView.stopShimmer()
        binding.gifLoadingView.hide()
        binding.recyclerViewGif.show()

        updateItems(gifAdapter, this.gifs, gifs) { it.id }
    }

    private suspend fun collectReplyState(
        owner: LifecycleOwner,
        minState: Lifecycle.State,
        flow: Flow<ReplyItem?>
    ) {
        owner.repeatOnLifecycle(minState) {
            flow.collect { replyItem ->
                val error = replyItem?.preview
                binding.replyText.text = when {
                    // Shows "you" only when the item is from the current user; otherwise,
                    // including when there is no item, it shows the other user's name.
                    replyItem?.isFromCurrentUser == true -> getString(R.string.reply_you)
                    else -> user.name
                }
                // A BlockedReply shows a fixed emoji, a ReplyError shows its message, and anything
                // else clears the preview.
                binding.replyPreview.text = when (error) {
                    is BlockedReply -> "🏞️"
                    is ReplyError -> error.message
                    else -> null
                }

                // Every view tagged "layoutReply" is shown only while a BlockedReply or ReplyError
                // preview exists.
                binding.root.findAllWithTagId("layoutReply").forEach { reply ->
                    reply.setVisible(error != null)
                }
            }
        }
    }

    private suspend fun collectGifVisibility(
        owner: LifecycleOwner,
        minState: Lifecycle.State,
        flow: Flow<Boolean>
    ) {
        owner.repeatOnLifecycle(minState) {
            flow.collect { isVisible ->
                val iconId = if (isVisible) R.drawable.ic_keyboard else R.drawable.ic_gif
                binding.btnAttach.setImageDrawable(
                    ContextCompat.getDrawable(this@ChatDetailActivity, iconId)
                )

                if (isVisible) {
                    // Focusing the search field lets the user type a query as soon as the panel
                    // opens.
                    binding.edtSearchGif.requestFocus()
                }
            }
        }
    }

    private suspend fun collectGifLoadState(
        owner: LifecycleOwner,
        minState: Lifecycle.State,
        flow: Flow<GifLoadState>
    ) {
        owner.repeatOnLifecycle(minState) {
            flow.collect { loadState ->
                when (loadState) {
                    is GifLoadState.Loading -> {
                        // Loading hides both the grid and the error view and shows the shimmer
                        // placeholder.
                        binding.recyclerViewGif.hide()
                        binding.gifLoadingView.show()
                        binding.gifLoadingView.startShimmer()
                        binding.viewErrorGif.hide()
                    }
                    is GifLoadState.Error -> {
                        // Error stops the shimmer and shows the error view, but leaves the grid
                        // hidden from the previous Loading state.
                        binding.gifLoadingView.stopShimmer()
                        binding.gifLoadingView.hide()
                        binding.viewErrorGif.show()
                        binding.viewErrorGif.setError(loadState.error)
                    }
                    is GifLoadState.Success -> updateGifs(loadState.items)
                }
            }
        }
    }

}
