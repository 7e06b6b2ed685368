/*
 * Runs the screen for one advice thread: the advice, its comments, a comment composer with rich
 * text and stickers, and per-item options such as reply, report, block and delete. The view model
 * is the single source of screen data, and the activity only collects its flows and its one-off
 * action stream and turns them into view changes, dialogs and navigation, while user input goes
 * back as view-model calls. The shared `items` list backs the comment adapter and is read by the
 * swipe, scroll and reply-jump code to map positions to items. A `Paginator` marker records where
 * the user was before jumping to a replied-to comment, and the nested scroll listener drops it
 * once the user is back. Ads are loaded on each resume and destroyed on each pause.
 */
package com.landatro.ombroamigo.feature.advice.detail

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.landatro.ombroamigo.R
import colorpicker.ColorPickerDialog
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.landatro.ombroamigo.feature.advice.detail.model.AdviceDetailAction
import com.landatro.ombroamigo.feature.chat.detail.ui.ChatDetailActivity
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import databinding.ActivityAdviceThreadBinding as ActivityAdviceDetailBinding
import databinding.DialogNoteBinding
import extensions.SimpleTextWatcher
import extensions.count
import extensions.dismissSafely
import extensions.applySystemBarsAppearance
import extensions.gone
import extensions.hide
import extensions.onClick
import extensions.pulse
import extensions.setError
import extensions.setMargins
import extensions.show
import extensions.showProgressDialog
import extensions.tapAnimate
import extensions.toast
import extensions.visible
import extensions.visibleIf
import item.AdviceItem
import item.CommentItem
import item.ListItem
import item.MediaItem
import item.Option
import item.Sticker
import item.StickerGroup
import item.StickerItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import mapper.UserMapper
import model.Advice
import model.AdviceToken
import model.ItemContainer
import model.ItemHolder
import model.ItemWrapper
import model.Reply
import model.ReportType
import model.Token
import org.koin.androidx.viewmodel.ext.android.viewModel
import pl.setVisible
import pl.update
import presentation.AdviceDetailViewModel
import presentation.RewardedStickerState
import presentation.createCommentAdapter
import presentation.createStickerAdapter
import presentation.createStickerGroupAdapter
import presentation.stopPlayback
import state.UiState
import state.ViewState
import sticker.StickerContent
import style.TextStyle
import user.User
import util.BannerAds
import util.IntentHelper
import util.ShareLinks
import util.StickerUrls
import util.SwipeToReplyCallback

/**
 * Reading the saved marker, the view model and the item list from `ScrollListener` depends on that
 * class being nested here, which lets it use these private members.
 */
class AdviceDetailActivity : BaseLockedActivity() {

    /**
     * There are two ways to open the screen: by advice id under the "id" extra, or with a whole
     * serialized `Advice` under "advice". The `createIntent` overloads only forward to
     * `intentFor`.
     */
    companion object {
        fun intentFor(context: Context, id: String) =
            Intent(context, AdviceDetailActivity::class.java).apply {
                putExtra("id", id)
            }

        fun intentFor(context: Context, advice: Advice) =
            Intent(context, AdviceDetailActivity::class.java).apply {
                putExtra("advice", advice)
            }

        // the name the notification screens and the push service call
        fun createIntent(context: Context, id: String) = intentFor(context, id)

        fun createIntent(context: Context, advice: Advice) = intentFor(context, advice)
    }

    /**
     * An id extra wins over the advice extra. With id "a1" and an advice whose id is "b2", the
     * token wraps "a1". With neither extra, the result is null.
     */
    override fun readToken(): Token? {
        val id = intent.getStringExtra("id")
        val advice = intent.getSerializableExtra("advice") as Advice?
        return (id ?: advice?.id)?.let(::AdviceToken)
    }

    private lateinit var binding: ActivityAdviceDetailBinding

    private val viewModel: AdviceDetailViewModel by viewModel()

    // the items to be rendered on the screen
    private val items = ArrayList<ListItem>()

    // comments adapter, backed by [items]
    private val commentAdapter by lazy {
        // `isModerator()` is read once, on the first access to the adapter, so later changes are
        // not seen. The login-check lambda gives false for a logged-out user, because
        // `runIfLoggedIn` then returns null and opens the login screen.
        createCommentAdapter(
            viewModel.isModerator(),
            ::onClickProfile,
            viewModel::onCommentOptions,
            viewModel::onAdviceOptions,
            ::onClickReplyText,
            viewModel::onLike,
            ::onHandleLink,
            viewModel::onPlayAudio,
            { runIfLoggedIn { true } ?: false },
            ::onClickVotePoll,
            viewModel::onTranslate,
            viewModel::loadMore
        ).also { it.setItems(items) }
    }

    /**
     * This holds the dialog shown for `ShowLoading` so that `HideLoading` can dismiss that same
     * instance. It is null while no loading dialog is up.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * This is the jump-back marker set by `onClickReplyText`. The FAB click reads it, clears it
     * and then scrolls back to its `fromPosition`, and `ScrollListener` advances it or drops it as
     * the user scrolls.
     */
    private var pendingScroll: Paginator? = null

	/**
	 * This is a second name for `pendingScroll` with the same storage, so a write through either
	 * name is seen through the other.
	 */
	private var pendingScrollController: PendingScrollPaginator?
		get() = pendingScroll
		set(value) { pendingScroll = value }

    // other names for the list, its adapter and the rewarded-sticker views
    private val commentItems get() = items
    private val commentsAdapter get() = commentAdapter
    private val rewardedStickerWrapper get() = binding.rewardedStickerWrapper
    private val layoutUnlock get() = binding.layoutUnlock

    // stickers of the selected group
    private val stickerAdapter by lazy {
        createStickerAdapter(::onStickerSelected)
    }

    // sticker groups
    private val stickerGroupAdapter by lazy {
        createStickerGroupAdapter(::onStickerGroupSelected)
    }

    // banner for ads whenever it is required
    private var bannerLayout: IronSourceBannerLayout? = null

    /**
     * Sending a sticker requires a login. After the send the panel is closed, so the comment list
     * is visible again.
     */
    private fun onStickerSelected(sticker: Sticker) {
        runIfLoggedIn {
            viewModel.sendSticker(sticker.id, StickerContent.from(sticker))
            viewModel.setStickersVisible(false)
        }
    }

    private fun onStickerGroupSelected(group: StickerGroup) {
        viewModel.selectStickerGroup(group)
    }

    /**
     * Hides the loading and error views and shows the group row. Then the whole adapter is
     * refreshed with `notifyDataSetChanged`, not by item.
     */
    private fun showStickerGroups(groups: List<StickerGroup>) {

        binding.progressBarSticker.gone()

        binding.errorViewSticker.gone()

        binding.recyclerGroupSticker.visible()

        stickerGroupAdapter.setItems(groups)
        stickerGroupAdapter.notifyDataSetChanged()
    }

    /**
     * The empty placeholder shows only for an empty list, while the recycler is always made
     * visible. The animation plays only in the empty case and is cancelled otherwise.
     */
    private fun showStickers(stickers: List<Sticker>) {

        binding.layoutEmptySticker.visibleIf(stickers.isEmpty())

        binding.progressBarSticker.gone()

        binding.errorViewSticker.gone()

        binding.recyclerSticker.visible()

        // animated placeholder when the group has no stickers
        if (stickers.isEmpty()) {
            val url = StickerUrls.animated("AnimatedAsianEmoji", "5316509307255137126")
            binding.animationEmptySticker.setAnimationFromUrl(url)
            binding.animationEmptySticker.playAnimation()
        } else {
            binding.animationEmptySticker.cancelAnimation()
        }

        // The list goes back to the top so that a newly selected group starts at its first sticker
        // and not at the previous group's scroll offset.
        binding.recyclerSticker.layoutManager?.scrollToPosition(0)

        stickerAdapter.setItems(stickers)
        stickerAdapter.notifyDataSetChanged()
    }

    /**
     * The groups form a single horizontal row. Change animations are off so that a reselected
     * group does not flash.
     */
    private fun setupStickerGroupList() = with(binding) {
        val mgr = LinearLayoutManager(recyclerGroupSticker.context)
        mgr.orientation = LinearLayoutManager.HORIZONTAL
        recyclerGroupSticker.layoutManager = mgr
        (recyclerGroupSticker.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerGroupSticker.adapter = stickerGroupAdapter
    }

    private fun setupStickerList() = with(binding) {
        // Stickers are laid out in a grid of five columns.
        recyclerSticker.layoutManager = GridLayoutManager(recyclerSticker.context, 5)
        (recyclerSticker.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerSticker.adapter = stickerAdapter
    }

    // handle the click on the send button
    private fun sendMessage() {
        // The field's content is converted to HTML so that its rich-text styling travels with the
        // comment. Clearing the field afterwards fires the text watcher, which disables the send
        // button again.
        runIfLoggedIn {
            val txt = binding.edtComment.toHtml()

            viewModel.sendComment(txt)

            binding.edtComment.setText("")
        }
    }

    /**
     * The binding has to be inflated before `setContentView`. Collectors started in `observeState`
     * only begin collecting once the activity reaches STARTED, so the comment and sticker lists
     * are set up before any data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAdviceDetailBinding.inflate(layoutInflater)

        enableEdgeToEdge()

        setContentView(binding.root)

        // enable toolbar
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This initializes the IronSource SDK for banners only. The banner itself is loaded later
        // in `updateAdBanner`.
        IronSource.init(this, getString(R.string.iron_source_app_id), IronSource.AD_UNIT.BANNER)

        // With edge-to-edge, the views pad themselves by hand. The `ime` value merges keyboard,
        // system-bar and cutout insets, so its bottom is the larger of the keyboard height and the
        // navigation bar height.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->

            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            val ime = insets.getInsets(
                WindowInsetsCompat.Type.ime() or
                WindowInsetsCompat.Type.systemBars() or
                WindowInsetsCompat.Type.displayCutout()
            )

            // Only the app bar takes the top system-bar inset. Only the input row takes the bottom
            // inset, so it rides above the keyboard while the list keeps its full height.
            binding.appBar.setPadding(bars.left, bars.top, bars.right, 0)
            binding.recyclerComments.setPadding(ime.left, 0, ime.right, 0)
            binding.layoutInput.setPadding(ime.left, 0, ime.right, ime.bottom)
            binding.fabScroll.setMargins(right = ime.right)

            applySystemBarsAppearance()

            insets
        }

        // The current theme is passed to the view model before any loading starts.
        viewModel.setDarkMode(isDarkMode())

        // attach click listeners
        bindListeners()

        observeState()

        // init the comment list
        setupCommentList()

        setupStickerList()

        setupStickerGroupList()

        binding.edtComment.setNightMode(isDarkMode())

        // the send button stays disabled until there is text
        binding.btnSend.isEnabled = false

        // Both extras are passed through unchanged, and the view model decides which one to use.
        // The absence of both is not checked here.
        viewModel.load(intent.getStringExtra("id"), intent.getSerializableExtra("advice") as Advice?)
    }

    // Populate the toolbar menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu reflects the current `menuState` at inflation time. The `menuState` collector
        // calls `invalidateOptionsMenu`, so any change to the state rebuilds the menu through this
        // method.
        menuInflater.inflate(R.menu.menu_advice_thread, menu)

        // Items the user cannot use are removed, not hidden, so they are not in the menu at all
        // until the next rebuild.
        val capabilities = viewModel.menuState.value

        // remove the options the current user can't use
        if (!capabilities.canDelete) {
            menu.removeItem(R.id.action_delete)
        }

        if (!capabilities.canReport) {
            menu.removeItem(R.id.action_report)
        }

      val shareMenuItem = menu.findItem(R.id.action_share)
        if (capabilities.isShared) {
          shareMenuItem.setTitle(getString(R.string.unshare))
        } else {
          shareMenuItem.setTitle(getString(R.string.share))
        }

        return true
    }

    /**
     * Every handled item returns true. Unknown ids go to the superclass, which returns its own
     * result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_share -> {
                runIfLoggedIn {
                    viewModel.toggleShare()
                }
            }
            R.id.action_delete -> {
                showDeleteAdviceDialog()
            }
            R.id.action_report -> {
                runIfLoggedIn {
                    // Nothing happens when the advice has not loaded yet.
                    val advice = viewModel.currentAdvice
                    if (advice != null) {
                        val user = UserMapper.toUser(advice.author)
                        showTextDialog(ReportType.ADVICE, user, advice.content)
                    }
                }
            }
            R.id.action_copy_link -> {
                runIfLoggedIn {
                    copyAdviceLink()
                }
            }
            // all other options
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the item as handled, even when the action was cut short by the
        // login check.
        return true
    }

    private fun showMessage(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun showGuidelineNotice() {
        AlertDialog.Builder(this)
            .setMessage(R.string.advice_details_guideline_copy)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun showPolicyNotice() {
        AlertDialog.Builder(this)
            .setMessage(R.string.advice_details_policy_copy)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun showSuspensionNotice() {
        AlertDialog.Builder(this)
            .setMessage(R.string.advice_details_suspension_copy)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun showLimitNotice() {
        AlertDialog.Builder(this)
            .setMessage(R.string.advice_details_limit_copy)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Wires every input control. This runs once from `onCreate`.
     */
    private fun bindListeners() {

        // Enable the send button only when there is text
        binding.edtComment
            .addTextChangedListener(
                SimpleTextWatcher().apply {
                    // A value made only of whitespace counts as empty. For example, "   " trims to
                    // "", which disables the button and dims it to 0.3 alpha.
                    onTextChanged { text ->
                        val isEmpty = text.trim().isEmpty()
                        binding.btnSend.isEnabled = !isEmpty
                        binding.btnSend.alpha = if (isEmpty) 0.3f else 1.0f
                    }
                }
            )

        // handles when the user click sending a message
        binding.btnSend.setOnClickListener {
            sendMessage()
        }

        // scroll back to the position saved before jumping to a reply, or to the end
        binding.fabScroll.setOnClickListener {
            // With a saved marker, this returns to the position held in `fromPosition`. Without
            // one, it goes to the last item. The marker is cleared either way.
            scrollToLastMessage(pendingScroll?.fromPosition)
            pendingScroll = null
        }

        // drop the comment being replied to
        binding.btnCloseReply.setOnClickListener {
            viewModel.setReplyTo(null)
        }

        // Connects the field to the formatting toolbar. The toolbar's style callbacks then arrive
        // in `onTextStyleChanged`.
        binding.edtComment.setToolbar(binding.richToolbar)

        // styling of the text
        binding.richToolbar.setOnSelectChangeStyle(::onTextStyleChanged)

        // One listener does both: a second setOnFocusChangeListener would replace the first.
        // rich text toolbar only while the field has focus
        binding.edtComment.setOnFocusChangeListener { _, hasFocus ->
            binding.richToolbar.visibility =
                if (viewModel.richTextEnabled.value && hasFocus) View.VISIBLE else View.GONE
            // hide the sticker panel when the field gets focus
            when {
                // Only focus gains while the panel is open close it. Losing focus leaves the panel
                // as it is.
                hasFocus && viewModel.stickersVisible.value -> {
                    viewModel.setStickersVisible(false)
                }
            }
        }

        // Open/close the sticker panel
        binding.btnSticker.setOnClickListener {
            toggleStickers()
        }

        // when clicking upgrade to premium
        binding.btnPremium.setOnClickListener {
            showPremium()
        }

        // retry loading the stickers
        binding.errorViewSticker.setOnClickListener {
            viewModel.reloadStickers()
        }
    }

    /**
     * When closing, the focus request can run the focus listener before `setStickersVisible`. Both
     * paths end with the panel hidden.
     */
    private fun toggleStickers() {
        val isStickersVisible = viewModel.stickersVisible.value
        // closing the panel gives the focus back to the text field
        if (isStickersVisible) {
            binding.edtComment.requestFocus()
        }
        viewModel.setStickersVisible(!isStickersVisible)
    }

    private fun observeState() {
        // The action stream is taken once, and the collector below is restarted each time the
        // activity re-enters STARTED.
        val events = viewModel.events.value()
        val state = Lifecycle.State.STARTED

        // Collects the actions only while the lifecycle is at least in the given state.
        lifecycleScope.launch {
            // `repeatOnLifecycle` cancels the collection below STARTED, so actions are not handled
            // while the screen is stopped.
            repeatOnLifecycle(state) {
                events.collect { value ->
                    val activity = this@AdviceDetailActivity
                    // Maps each screen action to its effect on the activity.
                    when (value) {
                        AdviceDetailAction.ShowLoading -> {
                            // A new `ShowLoading` replaces the stored reference, and only the
                            // latest dialog is dismissed by `HideLoading`.
                            activity.progressDialog = activity.showProgressDialog(R.string.loading)
                        }
                        AdviceDetailAction.HideLoading -> {
                            // `dismissSafely` is called on a nullable reference, so `HideLoading`
                            // with no dialog up needs no null check here.
                            activity.progressDialog.dismissSafely()
                            activity.progressDialog = null
                        }
                        is AdviceDetailAction.ShowCommentOptions -> {
                            activity.showCommentOptions(value.comment, value.author, value.position, value.options)
                        }
                        is AdviceDetailAction.ShowReply -> {
                            activity.showReply(value.comment, value.reply)
                        }
                        AdviceDetailAction.AdviceDeleted -> activity.toast(R.string.advice_deleted)
                        AdviceDetailAction.CommentDeleted -> activity.toast(R.string.comment_deleted)
                        is AdviceDetailAction.ShowReportDialog -> {
                            activity.showReportDialog(value.reportType, value.targetId)
                        }
                        AdviceDetailAction.ReportSent -> activity.toast(R.string.report_sent)
                        is AdviceDetailAction.ShowAdvice -> activity.showAdvice(value.advice)
                        AdviceDetailAction.UserBlocked -> activity.toast(R.string.user_blocked)
                        AdviceDetailAction.VoteRegistered -> activity.toast(R.string.vote_registered)
                        AdviceDetailAction.CommentTooShort -> activity.toast(R.string.comment_too_short)
                        is AdviceDetailAction.FollowChanged -> {
                            if (value.following) {
                                activity.toast(R.string.advice_followed)
                            } else {
                                activity.toast(R.string.advice_unfollowed)
                            }
                        }
                        is AdviceDetailAction.RestoreReply -> activity.restoreLastItemReply(value.reply)
                        is AdviceDetailAction.AddComment -> activity.addComment(value.comment)
                        AdviceDetailAction.NotAllowed -> activity.toast(R.string.not_allowed)
                        AdviceDetailAction.ShowDeleteCommentDialog -> activity.showDeleteCommentDialog()
                        AdviceDetailAction.ShowReportAdviceDialog -> activity.showReportAdviceDialog()
                        AdviceDetailAction.ShowReportCommentDialog -> activity.showReportCommentDialog()
                        AdviceDetailAction.ShowBlockUserDialog -> activity.showBlockUserDialog()
                        AdviceDetailAction.ShowPunishDialog -> activity.showPunishDialog(null)
                        is AdviceDetailAction.ShowShareDialog -> activity.showShareDialog(value.text)
                        AdviceDetailAction.ContentBlocked -> activity.toast(R.string.content_blocked)
                        AdviceDetailAction.Close -> activity.finish()
                        AdviceDetailAction.RequireLogin -> activity.showLoginDialog()
                        is AdviceDetailAction.ShowAdviceOptions -> activity.showAdviceOptions(value.advice, value.options)
                        is AdviceDetailAction.OpenChat -> activity.openChat(value.user, value.token)
                        is AdviceDetailAction.ShowMessage -> activity.showMessage(value.text)
                        is AdviceDetailAction.Error -> activity.toast(value.text)
                    }
                }
            }
        }

        // The sticker groups are collected through the shared helper below, using the same STARTED
        // window.
        collectItems(this, state, viewModel.stickerGroups)

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // Loading hides the empty view, the list and the error view, and shows the
                // spinner. A Success value is an untyped list, which is filtered down to `Sticker`
                // by the `List<*>` overload.
                viewModel.stickers.collect { value ->
                    val activity = this@AdviceDetailActivity
                    if (value is ViewState.Loading) {
                        activity.binding.layoutEmptySticker.hide()
                        activity.binding.recyclerSticker.hide()
                        activity.binding.progressBarSticker.show()
                        activity.binding.errorViewSticker.hide()
                    } else if (value is ViewState.Error) {
                        activity.binding.progressBarSticker.hide()
                        activity.binding.errorViewSticker.show()
                        activity.binding.errorViewSticker.setError(value.error)
                    } else if (value is ViewState.Success<*>) {
                        // The cast goes to `List<*>`, so this call resolves to the erased overload
                        // `showStickerList`, which drops any element that is not a `Sticker`.
                        activity.showStickers(value.data as List<*>)
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.comments.collect {
                    // The adapter is given its current backing list, the new list and the unwrap
                    // function that reaches the content inside wrapper items.
                    commentsAdapter.update(
                        oldItems = commentItems,
                        newItems = it,
                        unwrapper = CommentAdapter::unwrapper
                    )
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // Each emission rebuilds the menu, and the values themselves are read in
                // `onCreateOptionsMenu`.
                viewModel.menuState.collect { invalidateOptionsMenu() }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // A null emission hides the reply bar, and a non-null one fills it in.
                viewModel.replyTo.collect { item -> showReplyPreview(item) }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // Rich text is disabled on the field whenever the flag is false.
                viewModel.richTextEnabled.collect { binding.edtComment.setDisabled(!it) }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // The sticker panel's visibility follows this flag, so the other code only sets
                // the flag.
                viewModel.stickersVisible.collect { binding.layoutSticker.visibleIf(it) }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // This full-screen loading layer is separate from the modal dialog driven by
                // `ShowLoading` and `HideLoading`.
                viewModel.isLoading.collect { binding.layoutLoading.setVisible(it) }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // The toolbar title is the author's name, or empty while the author is null.
                viewModel.author.collect { supportActionBar?.title = it?.name }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                // The pulse runs only for a positive total, while the badge count is always set. A
                // total of 0 shows 0 without a pulse, and 3 pulses and shows 3.
                viewModel.advicesCount.collect { total -> if (total > 0) binding.badge.pulse(); binding.badge.count = total }
            }
        }

        lifecycleScope.launch {
            // The rewarded-sticker state is collected only while RESUMED, so ad-driven changes are
            // not applied while the activity is paused.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.stickerState.collect { state ->
                    when (state) {
                        // Loading and Loaded both show the unlock control with the same click
                        // handler, so the user can ask to unlock before the ad has finished
                        // loading.
                        RewardedStickerState.Loading -> {
                            rewardedStickerWrapper.isVisible = true
                            layoutUnlock.isVisible = true

                            layoutUnlock.onClick {
                                tapAnimate()
                                viewModel.onUnlockStickerRequested()
                            }
                        }
                        RewardedStickerState.Loaded -> {
                            rewardedStickerWrapper.isVisible = true
                            layoutUnlock.isVisible = true

                            layoutUnlock.onClick {
                                tapAnimate()
                                viewModel.onUnlockStickerRequested()
                            }
                        }
                        // The wrapper is hidden in both cases, which also hides the unlock control
                        // inside it.
                        RewardedStickerState.Unlocked,
                        RewardedStickerState.Unavailable -> {
                            rewardedStickerWrapper.isVisible = false
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The premium notice shows only when the selected sticker is premium. A null
                // sticker hides it.
                viewModel.selectedSticker.collect { sticker ->
                    binding.layoutStickerPremium.setVisible(sticker?.isPremium == true)
                }
            }
        }
    }

    // setup the list of items for the advice detail
    private fun setupCommentList() = with(binding.recyclerComments) {

        // The adapter is attached before the layout manager. Change animations are turned off so
        // that updates to a comment (likes, highlight) do not flash the row.
        val mgr = LinearLayoutManager(context)

        this.adapter = commentAdapter

        this.layoutManager = mgr

        this.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))

        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // swipe a comment to reply to it
        val callback = SwipeToReplyCallback(
            context,
            { position ->
                position >= 0 && position < items.size &&
                    items[position].let { it is MediaItem || it is StickerItem || it is CommentItem }
            },
            { position ->
                if (position >= 0 && position < items.size) {
                    viewModel.setReplyTo(items[position])
                }
            }
        )
        ItemTouchHelper(callback).attachToRecyclerView(binding.recyclerComments)

        // older pages and the jump-back marker
        this.addOnScrollListener(ScrollListener(mgr, this@AdviceDetailActivity))

        // `findLastVisibleItemPosition` returns -1 on an empty list, and `lastIndex` is also -1,
        // so an empty list counts as at the bottom and the FAB stays hidden.
        this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val atBottom = mgr.findLastVisibleItemPosition() >= items.lastIndex
                binding.fabScroll.visibleIf(!atBottom)
            }
        })
    }

    /**
     * The session is checked on every resume. The banner is recreated here because `onPause`
     * always destroys it.
     */
    override fun onPostResume() {
        super.onPostResume()

        viewModel.checkSession()

        // Set the adBanner if needed
        updateAdBanner()
    }

    // update ads as needed
    private fun updateAdBanner() {
        // The ads check runs on every resume, so a user who stops qualifying for ads has the
        // container hidden on the next resume.
        with(binding) {

            // we should not show the ads at all
            if (!viewModel.shouldShowAds()) {
                adContainer.gone()
                return
            }

            // if already being displayed no action is needed
            if (bannerLayout != null) {
                return
            }

            val bannerId = getString(R.string.iron_source_advice_detail_page_banner_id)

            bannerLayout = BannerAds.load(this@AdviceDetailActivity, adContainer, bannerId)
        }
    }

    // remove the ad if it was displayed
    private fun destroyBanner() {
        // The reference is cleared after destroying the banner, so the next `updateAdBanner` loads
        // a fresh one.
        val banner = bannerLayout ?: return
        IronSource.destroyBanner(banner)
        bannerLayout = null
    }

    /**
     * The view model, the IronSource SDK, audio playback and the banner are all paused or released
     * before `super.onPause`.
     */
    override fun onPause() {
        viewModel.onScreenPaused()

        IronSource.onPause(this)

        stopPlayback()

        // Remove banner
        destroyBanner()

        super.onPause()
    }

    /**
     * Clears a message notification.
     */
    private fun cancelNotification(message: String) {
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel(message.hashCode())
    }

    override fun onResume() {
        super.onResume()

        IronSource.onResume(this)
    }

    /**
     * Voting needs a login. The result is null when the user is logged out.
     */
    private fun onClickVotePoll(index: Int) = runIfLoggedIn {
        viewModel.votePoll(index)
    }

    /**
     * Deletion happens only when the user confirms. Choosing "no" closes the dialog with no call.
     */
    private fun showDeleteAdviceDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.advice_details_delete_chat_copy)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                viewModel.deleteAdvice()
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * Nothing is copied until the advice has loaded.
     */
    private fun copyAdviceLink() {
        val advice = viewModel.currentAdvice
        if (advice != null) {
            val link = ShareLinks.adviceLink(advice.id)
            IntentHelper.copyToClipboard(this, link)
            // newer Android versions show their own clipboard confirmation
            if (Build.VERSION.SDK_INT <= 32) {
                toast(R.string.link_copied)
            }
        }
    }

    private fun onAdviceDeleted(message: String) {
        toast(R.string.advice_deleted)
        finish()
    }

    /**
     * The text is passed to the chat screen together with the user.
     */
    private fun openChat(user: User, text: String) {
        startActivity(ChatDetailActivity.createIntent(this, user, text))
    }

    /**
     * The option titles are string resources resolved in list order, so the `which` index maps
     * straight back to `options`. Delete goes through the advice confirmation dialog.
     */
    private fun showAdviceOptions(item: ListItem, text: String, user: User, options: List<Option>) {
        val titles = options.map { getString(it.title) }.toTypedArray()
        AlertDialog.Builder(this)
            .setItems(titles) { _, which ->
                onOptionSelected(options[which], user, item, text, ReportType.ADVICE, ::showDeleteAdviceDialog)
            }
            .show()
    }

    /**
     * Uses the comment's own author and text. Delete goes through the comment confirmation dialog
     * for this exact comment.
     */
    private fun showCommentOptions(comment: CommentItem, options: List<Option>) {
        val titles = options.map { getString(it.title) }.toTypedArray()
        AlertDialog.Builder(this)
            .setItems(titles) { _, which ->
                onOptionSelected(
                    options[which],
                    comment.author,
                    comment,
                    comment.text.toString(),
                    ReportType.COMMENT
                ) { showDeleteCommentDialog(comment) }
            }
            .show()
    }

    /**
     * This is shared by the advice and comment menus, and the caller decides what delete means.
     * Reporting, chat and blocking need a login, while reply, contact and translate do not.
     */
    private fun onOptionSelected(
        option: Option,
        user: User,
        item: ListItem,
        text: String,
        type: ReportType,
        onDelete: () -> Unit
    ) {
        when (option) {
            Option.DELETE -> onDelete()
            Option.QUAVIREN -> runIfLoggedIn {
                showTextDialog(type, user, (item as? CommentItem)?.id)
            }
            Option.REPLY -> viewModel.setReplyTo(item)
            Option.OPEN_CHAT -> runIfLoggedIn {
                viewModel.openChat(user)
            }
            Option.CONTACT_US -> IntentHelper.contactUs(this)
            Option.BLOCK_USER -> runIfLoggedIn {
                showBlockUserDialog(user)
            }
            Option.TRANSLATE -> viewModel.translate(text)
        }
    }

    /**
     * The title uses only the first space-separated word of the name, so "Ana Maria" gives "Ana".
     * Confirming opens a second dialog that asks for the reason.
     */
    private fun showBlockUserDialog(user: User) {
        val firstName = user.name.split(" ").first()
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.block_user_title, firstName))
            .setMessage(R.string.block_user_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                showBlockReasonDialog(user)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * The reason is sent as typed and can be empty, since no length check is made here.
     */
    private fun showBlockReasonDialog(user: User) {
        val dialogBinding = DialogNoteBinding.inflate(layoutInflater)
        val firstName = user.name.split(" ").first()
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.block_user_title, firstName))
            .setMessage(R.string.block_user_reason)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.block) { _, _ ->
                viewModel.blockUser(user, dialogBinding.edtNote.text.toString())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showReviewRequestDialog(id: String) {
        val subview = layoutInflater.inflate(R.layout.dialog_review_request, null)
        val edtNote = subview.findViewById<EditText>(R.id.edt_note)

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.review_request_title)
            .setView(subview)
            .setPositiveButton(R.string.send, null)
            .setNegativeButton(R.string.close, null)
            .create()

        // validate before closing the dialog
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val value = edtNote.text.toString()
                if (value.trim().length < 20) {
                    toast(R.string.text_too_short)
                } else {
                    viewModel.requestReview(id, value)
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
    }

    /**
     * The positive button is given a null listener and then rebound in `onShowListener`. This
     * keeps the dialog open when validation fails, which the builder's own listener would not do.
     */
    private fun showTextDialog(type: ReportType, user: User, targetId: String?) {
        val subview = layoutInflater.inflate(R.layout.dialog_note, null)
        val edtNote = subview.findViewById<EditText>(R.id.edt_note)

        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.common_reply_report_title) + " " + user.name)
            .setView(subview)
            .setPositiveButton(R.string.common_reply_report_title, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()

        // validate before closing the dialog
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val value = edtNote.text.toString()
                // Text shorter than 20 characters after trimming is rejected with a toast. For
                // example, 25 characters that include 10 surrounding spaces trim to 15 and are
                // rejected.
                if (value.trim().length < 20) {
                    toast(R.string.text_too_short)
                } else {
                    viewModel.report(type, targetId, value)
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
    }

    /**
     * Deselecting a style clears it. Color styles open a picker first, and all other styles apply
     * at once.
     */
    private fun onTextStyleChanged(
        style: TextStyle,
        isSelected: Boolean
    ) {

        if (!isSelected) {
            binding.edtComment.clearStyle(style)
        } else if (style.requiresColor()) {
            // The selection is captured before the picker opens, so the chosen color applies to
            // the range selected at that moment and not to whatever is selected when the color
            // arrives.
            val selection = binding.edtComment.currentSelection

            ColorPickerDialog()
                .apply {
                    setFillMode(style == TextStyle.COLOR_FILL)
                    setNightMode(this@AdviceDetailActivity.isDarkMode())
                    setOnColorSelectedListener { color ->
                        binding.edtComment.applyColor(style, color, selection)
                    }
                }
                .show(supportFragmentManager, "colorPicker")
        } else {
            binding.edtComment.applyStyle(style)
        }
    }

    /**
     * The premium screen is started by its class name, and only for a logged-in user.
     */
    private fun showPremium() {
        runIfLoggedIn {

            startActivity(
                Intent().setClassName(this@AdviceDetailActivity, "com.landatro.ombroamigo.feature.premium.PremiumActivity")
            )
        }
    }

    /**
     * The chosen comment is passed in directly, so the deletion targets it even if the list
     * changes while the dialog is open.
     */
    private fun showDeleteCommentDialog(comment: CommentItem) {
        AlertDialog.Builder(this)
            .setMessage(R.string.advice_details_comment_delete_copy)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                viewModel.deleteComment(comment)
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    // scroll to the comment the reply refers to and highlight it
    private fun onClickReplyText(position: Int, reply: Reply) {

        // Only media, sticker and comment items can be reply targets, and the first item whose id
        // matches wins. An index of -1 means the original is not in the loaded list, and nothing
        // happens.
        val index = items.indexOfFirst { item ->
            when (item) {
                is MediaItem -> item.id == reply.commentId
                is StickerItem -> item.id == reply.commentId
                is CommentItem -> item.id == reply.commentId
                else -> false
            }
        }

        if (index >= 0) {
            stopPlayback()

            // remember where the user was to be able to go back
            if (position >= 0) {
                // A tap from position 50 on a reply to the item at 12 saves `Paginator(50, 12,
                // false)`, and the FAB later brings the user back to 50.
                pendingScroll = Paginator(position, index, false)
            }

            viewModel.highlightReply(reply)

            val manager = binding.recyclerComments.layoutManager as LinearLayoutManager
            manager.smoothScrollToPosition(binding.recyclerComments, null, index)
        }
    }

    // Start the activity with the details of the user
    private fun onClickProfile(user: User) {
        runIfLoggedIn {
            startActivity(
                ProfileDetailActivity.intentFor(
                    this,
                    user
                )
            )
        }
    }

    private fun onHandleLink(link: String): Boolean {
        return runIfLoggedIn { handleDeepLink(link) } ?: true
    }

    /**
     * Opens the activity to handle the deeplink.
     *
     * @param url           Deeplink URL.
     */
    private fun handleDeepLink(url: String): Boolean {

        // A link counts as handled only when its scheme matches and it has a host. The host is
        // used as the profile id, and any other link returns false.
        val uri = Uri.parse(url)

        if (uri.scheme == "friendshoulder" && uri.host != null) {

            // The non-null assertion cannot fail here, because the host was checked just above.
            val host = uri.host!!

            startActivity(ProfileDetailActivity.intentFor(this, host))

            return true
        }

        return false
    }

    /**
     * The guard skips an empty list, where `lastIndex` is -1. Scrolling also resets the unread
     * count, even when the target is a saved position and not the end.
     */
    private fun scrollToLastMessage(position: Int? = null) {
        if (items.lastIndex >= 0) {
            viewModel.resetUnreadCount()

            val manager = binding.recyclerComments.layoutManager as LinearLayoutManager
            manager.smoothScrollToPosition(binding.recyclerComments, null, position ?: items.lastIndex)
        }
    }

    // Launch some action only when the user is logged in
    private fun <T> runIfLoggedIn(run: () -> T): T? {

        // only available when the user is logged in
        if (!viewModel.isLoggedIn()) {

            // Each gated action opens the login screen when the user is logged out, and returns
            // null so callers can supply a fallback with `?:`.
            startActivity(LoginActivity.newIntent(this))

            return null
        }

        return run()
    }


    @JvmName("showStickerList")
    private fun showStickers(stickers: List<*>) = showStickers(stickers.filterIsInstance<Sticker>())

    @JvmName("showStickerGroupList")
    private fun showStickerGroups(groups: List<*>) = showStickerGroups(groups.filterIsInstance<StickerGroup>())

    /**
     * This adapts the action's fields to the two-argument version, which does not use the author
     * or the position.
     */
    private fun showCommentOptions(comment: CommentItem, author: User, position: Int, options: List<Option>) =
        showCommentOptions(comment, options)

    /**
     * The menu is anchored to the advice item in the list. If no advice item is loaded, nothing is
     * shown.
     */
    private fun showAdviceOptions(advice: Advice, options: List<Option>) {
        val item = items.firstOrNull { it is AdviceItem } ?: return
        showAdviceOptions(item, advice.content, advice.author, options)
    }

    private fun showReply(comment: ListItem, reply: Reply) = viewModel.setReplyTo(comment)

    // the comment being answered, above the field
    private fun showReplyPreview(item: ListItem?) {
        // The bar is shown or hidden first. For a null or unsupported item, the early return
        // leaves the old labels in place, but they are hidden anyway.
        binding.layoutReply.visibleIf(item != null)
        val (author, text) = when (item) {
            is CommentItem -> item.author.name to item.text
            is MediaItem -> item.author.name to getString(R.string.audio_comment)
            is StickerItem -> item.author.name to getString(R.string.sticker_comment)
            is AdviceItem -> item.author.name to item.text
            else -> return
        }
        binding.txtReplyAuthor.text = author
        binding.txtReplyText.text = text
    }

    private fun restoreLastItemReply(reply: ListItem) = viewModel.setReplyTo(reply)

    // the list takes the new comment first, then the screen goes to it
    private fun addComment(comment: ListItem) {
        // The scroll is posted so that it runs after the adapter has taken the new comment and
        // `lastIndex` includes it.
        binding.recyclerComments.post { scrollToLastMessage() }
    }

    private fun showAdvice(advice: Advice) {
        supportActionBar?.title = advice.author.name
    }

    /**
     * The reported user is the author of the matching comment. When no comment has `targetId` or
     * it is null, the advice author is used. Nothing happens until the advice has loaded.
     */
    private fun showReportDialog(type: ReportType, targetId: String?) {
        val advice = viewModel.currentAdvice ?: return
        val comment = items.firstOrNull { it is CommentItem && it.id == targetId } as CommentItem?
        showTextDialog(type, comment?.author ?: advice.author, targetId)
    }

    private fun showReportAdviceDialog() {
        val advice = viewModel.currentAdvice ?: return
        showTextDialog(ReportType.ADVICE, advice.author, advice.content)
    }

    private fun showReportCommentDialog() {
        val comment = viewModel.selectedComment() ?: return
        showTextDialog(ReportType.COMMENT, comment.author, comment.id)
    }

    private fun showDeleteCommentDialog() {
        viewModel.selectedComment()?.let { showDeleteCommentDialog(it) }
    }

    /**
     * The selected comment's author takes precedence over the advice author. When neither is
     * available, no dialog opens.
     */
    private fun showBlockUserDialog() {
        (viewModel.selectedComment()?.author ?: viewModel.currentAdvice?.author)?.let { showBlockUserDialog(it) }
    }

    /**
     * The text is shared as plain text through the system chooser.
     */
    private fun showShareDialog(text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, getString(R.string.share)))
    }

    private fun showLoginDialog() {
        startActivity(LoginActivity.newIntent(this))
    }

	/**
	 * The flow is collected only while the owner is at least in `state`. A Success value passes
	 * through the `List<*>` overload, which keeps only the `StickerGroup` items.
	 */
	private fun collectItems(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<UiState<List<ListItem>>>) {
		owner.lifecycleScope.launch {
			owner.repeatOnLifecycle(state) {
				flow.collect {
					when (it) {
						is UiState.Loading -> {
							hide(binding.recyclerGroupSticker)
							show(binding.progressBarSticker)
							hide(binding.errorViewSticker)
						}
						is UiState.Error -> {
							hide(binding.progressBarSticker)
							show(binding.errorViewSticker)
							binding.errorViewSticker.setError(it.error)
						}
						is UiState.Success -> showStickerGroups(it.items)
					}
				}
			}
		}
	}

	/**
	 * This reads the activity's private state directly. It is created in `setupCommentList` with
	 * the same layout manager the list uses.
	 */
	class ScrollListener(private val llm: LinearLayoutManager, private val activity: AdviceDetailActivity) :
		RecyclerView.OnScrollListener() {

		override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
			val lastVisibleItem = llm.findLastVisibleItemPosition()
			val isAtEnd = lastVisibleItem == activity.items.size - 1

			// The next page is requested on every scroll event while the last item is visible, so
			// repeated requests depend on the view model to ignore them.
			if (isAtEnd) activity.viewModel.loadNextPage()

			activity.pendingScrollController?.also { controller ->
				val firstVisibleItem = llm.findFirstVisibleItemPosition()
				val anchorIndex = controller.anchorIndex
				// A marker has `fromPosition` 50 and `anchorIndex` 12. On the first scroll with 12
				// on screen, `hasPending` turns true. Later, once 50 is visible while 12 is still
				// in view, or once 12 leaves the screen, the marker is cleared.
				val isItemInRange = firstVisibleItem <= anchorIndex && anchorIndex <= lastVisibleItem
				// A pending marker is dropped once its target is visible or the anchor leaves the screen
				when {
					// A marker whose anchor is not yet on screen and has no pending flag matches
					// no branch, and is kept unchanged.
					!controller.hasPending && isItemInRange -> {
						activity.pendingScrollController = controller.copy(hasPending = true)
					}
					controller.hasPending && isItemInRange -> {
						val pendingIndex = controller.pendingIndex
						if (firstVisibleItem <= pendingIndex && pendingIndex <= lastVisibleItem)
							activity.pendingScrollController = null
					}
					controller.hasPending -> activity.pendingScrollController = null
				}
				// While a marker exists, the FAB is refreshed and the empty-list handling below is
				// skipped.
				activity.binding.list.refresh()
				return
			}

			// On an empty list, scrolling up or reaching the end hides the FAB. Scrolling down
			// otherwise refreshes it.
			val isEmpty = activity.binding.list.count == 0
			val scrollingUpOrAtEnd = dy < 0 || isAtEnd
			if (scrollingUpOrAtEnd && isEmpty) return activity.binding.list.showEmpty()
			if (dy > 0) activity.binding.list.refresh()
		}
	}

	/**
	 * The first matching wrapper type wins. Any other item is returned as it is.
	 */
	private object Unwrap {
		@Suppress("IMPLICIT_CAST_TO_ANY")
		fun unwrap(item: ListItem): Any = when (item) {
			is ItemWrapper -> item.content()
			is ItemHolder -> item.content()
			is ItemContainer -> item.content()
			else -> item
		}
	}

	/**
	 * This is given to the adapter's `update` as a function reference, and forwards to `Unwrap`.
	 */
	private object CommentAdapter {
		fun unwrapper(item: ListItem): Any = Unwrap.unwrap(item)
	}
}

/** The jump-back marker: where the user was (fromPosition) and the reply jumped to (anchorIndex). */
data class Paginator(val fromPosition: Int, val anchorIndex: Int, val hasPending: Boolean) {
    /**
     * This is the same value as `fromPosition`: the scroll listener clears the marker once the
     * original position is back on screen.
     */
    val pendingIndex get() = fromPosition
}

typealias PendingScrollPaginator = Paginator

/** The comment list as the scroll listener sees it. */
private class CommentList(private val binding: ActivityAdviceDetailBinding) {
    /**
     * The count is 0 when no adapter is attached.
     */
    val count get() = binding.recyclerComments.adapter?.itemCount ?: 0

    // the scroll button shows while the last comment is out of sight
    fun refresh() {
        val manager = binding.recyclerComments.layoutManager as LinearLayoutManager
        // The FAB shows while the last item is out of view. With a count of 10 and item 7 last
        // visible, 7 < 9, so it shows.
        binding.fabScroll.visibleIf(manager.findLastVisibleItemPosition() < count - 1)
    }

    fun showEmpty() = binding.fabScroll.gone()
}

/**
 * A new wrapper is made on each access. It keeps no state, so making several is harmless.
 */
private val ActivityAdviceDetailBinding.list get() = CommentList(this)
