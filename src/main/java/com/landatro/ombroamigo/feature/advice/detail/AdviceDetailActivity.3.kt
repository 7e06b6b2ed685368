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
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.R
import colorpicker.ColorPickerDialog
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.landatro.ombroamigo.feature.chat.detail.ChatDetailActivity
import com.landatro.ombroamigo.feature.lockscreen.base.ui.BaseLockedActivity
import com.landatro.ombroamigo.feature.premium.PremiumActivity
import com.landatro.ombroamigo.feature.profile.detail.ProfileDetailActivity
import com.landatro.ombroamigo.feature.sign.login.ui.LoginActivity
import databinding.ActivityAdviceDetailBinding
import databinding.DialogNoteBinding
import extensions.SimpleTextWatcher
import extensions.applySystemBarsAppearance
import extensions.gone
import extensions.setMargins
import extensions.toast
import extensions.visible
import extensions.visibleIf
import item.CommentItem
import item.ListItem
import item.MediaItem
import item.Option
import item.Sticker
import item.StickerGroup
import item.StickerItem
import kotlinx.coroutines.launch
import mapper.UserMapper
import model.Advice
import model.AdviceToken
import model.Reply
import model.ReportType
import model.Token
import org.koin.androidx.viewmodel.ext.android.viewModel
import presentation.AdviceDetailViewModel
import presentation.createCommentAdapter
import presentation.createStickerAdapter
import presentation.createStickerGroupAdapter
import presentation.stopPlayback
import sticker.StickerContent
import style.TextStyle
import user.User
import util.BannerAds
import util.IntentHelper
import util.ShareLinks
import util.StickerUrls
import util.SwipeToReplyCallback

class AdviceDetailActivity : BaseLockedActivity() {

    companion object {
        fun intentFor(context: Context, id: String) =
            Intent(context, AdviceDetailActivity::class.java).apply {
                putExtra("id", id)
            }

        fun intentFor(context: Context, advice: Advice) =
            Intent(context, AdviceDetailActivity::class.java).apply {
                putExtra("advice", advice)
            }
    }

    /**
     * The "id" extra takes precedence; otherwise the id of an Advice extra is used, and with
     * neither the token is null. onCreate passes the same two extras to load.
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
        // The login-check lambda returns true for a logged-in user. Otherwise runIfLoggedIn opens
        // the login screen and yields null, which becomes false.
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

    private var progressDialog: ProgressDialog? = null

    private var pendingScroll: Paginator? = null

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

    private fun onStickerSelected(sticker: Sticker) {
        // Without a login nothing is sent and the panel stays open; after a send the panel closes.
        runIfLoggedIn {
            viewModel.sendSticker(sticker.id, StickerContent.from(sticker))
            viewModel.setStickersVisible(false)
        }
    }

    private fun onStickerGroupSelected(group: StickerGroup) {
        viewModel.selectStickerGroup(group)
    }

    private fun showStickerGroups(groups: List<StickerGroup>) {

        binding.progressBarSticker.gone()

        binding.errorViewSticker.gone()

        binding.recyclerGroupSticker.visible()

        stickerGroupAdapter.setItems(groups)
        stickerGroupAdapter.notifyDataSetChanged()
    }

    private fun showStickers(stickers: List<Sticker>) {

        binding.layoutEmptySticker.visibleIf(stickers.isEmpty())

        binding.progressBarSticker.gone()

        binding.errorViewSticker.gone()

        binding.recyclerSticker.visible()

        // animated placeholder when the group has no stickers
        if (stickers.isEmpty()) {
            val url = StickerUrls.animated("AnimatedAsianEmoji", "5316509307255137126")
            binding.animationEmptySticker.setAnimationFromUrl(url)
            binding.animationEmptySticker.w()
        } else {
            binding.animationEmptySticker.k()
        }

        // Switching groups starts the new grid at the first sticker instead of keeping the
        // previous group's scroll position.
        binding.recyclerSticker.layoutManager?.scrollToPosition(0)

        stickerAdapter.setItems(stickers)
        stickerAdapter.notifyDataSetChanged()
    }

    private fun setupStickerGroupList() = with(binding) {
        // Horizontal strip of groups. The cast assumes the default item animator, a
        // SimpleItemAnimator, and would throw with another animator type. Change animations are
        // off so updating a group doesn't cross-fade it.
        val mgr = LinearLayoutManager(recyclerGroupSticker.context)
        mgr.orientation = LinearLayoutManager.HORIZONTAL
        recyclerGroupSticker.layoutManager = mgr
        (recyclerGroupSticker.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerGroupSticker.adapter = stickerGroupAdapter
    }

    private fun setupStickerList() = with(binding) {
        // Five stickers per row. Change animations are turned off the same way as for the group
        // strip.
        recyclerSticker.layoutManager = GridLayoutManager(recyclerSticker.context, 5)
        (recyclerSticker.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerSticker.adapter = stickerAdapter
    }

    // handle the click on the send button
    private fun sendMessage() {
        runIfLoggedIn {
            // The field content is converted to HTML before sending. The field is cleared only
            // when the send actually runs; without a login the text stays.
            val txt = binding.edtComment.toHtml()

            viewModel.sendComment(txt)

            binding.edtComment.setText("")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAdviceDetailBinding.inflate(layoutInflater)

        enableEdgeToEdge()

        setContentView(binding.root)

        // enable toolbar
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The SDK is initialised here for banners only; the banner itself is loaded later, in
        // onPostResume.
        IronSource.init(this, getString(R.string.iron_source_app_id), IronSource.AD_UNIT.BANNER)

        // The app bar takes the side and top insets of the first type. The list, input row and
        // scroll button take the combined insets of three types on the sides, and only the input
        // row takes the bottom, so it sits above whatever covers the bottom edge. The insets are
        // returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->

            val bars = insets.getInsets(WindowInsetsCompat.Type.e())

            val ime = insets.getInsets(
                WindowInsetsCompat.Type.a() or
                WindowInsetsCompat.Type.e() or
                WindowInsetsCompat.Type.b()
            )

            binding.appBar.setPadding(bars.left, bars.top, bars.right, 0)
            binding.recyclerComments.setPadding(ime.left, 0, ime.right, 0)
            binding.layoutInput.setPadding(ime.left, 0, ime.right, ime.bottom)
            binding.fabScroll.setMargins(right = ime.right)

            applySystemBarsAppearance()

            insets
        }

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

        // Each intentFor sets only one of the two extras, so the other one is null here.
        viewModel.load(intent.getStringExtra("id"), intent.getSerializableExtra("advice") as Advice?)
    }

    // Populate the toolbar menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_advice_detail, menu)

        // The menu reads menuState once, when it is built; later changes show only after the menu
        // is invalidated and rebuilt.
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

    private fun bindListeners() {

        // Enable the send button only when there is text
        binding.edtComment
            .addTextChangedListener(
                SimpleTextWatcher().apply {
                    // Because of the trim, whitespace-only text keeps the button disabled; the 0.3
                    // alpha dims it in that state.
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
            // Without a saved position this scrolls to the last item. Clearing pendingScroll makes
            // the next tap go to the end.
            scrollToLastMessage(pendingScroll?.fromPosition)
            pendingScroll = null
        }

        // drop the comment being replied to
        binding.btnCloseReply.setOnClickListener {
            viewModel.setReplyTo(null)
        }

        binding.edtComment.setToolbar(binding.richToolbar)

        // styling of the text
        binding.richToolbar.setOnSelectChangeStyle(::onChangeTextStyleChanged)

        // rich text toolbar only while the field has focus
        binding.edtComment.setOnFocusChangeListener { _, hasFocus ->
            binding.richToolbar.visibility =
                if (viewModel.richTextEnabled.value && hasFocus) View.VISIBLE else View.GONE
        }

        // Open/close the sticker panel
        binding.btnSticker.setOnClickListener {
            toggleStickers()
        }

        // hide the sticker panel when the field gets focus
        binding.edtComment.setOnFocusChangeListener { _, hasFocus ->
            when {
                hasFocus && viewModel.stickersVisible.value -> {
                    viewModel.setStickersVisible(false)
                }
            }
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

    private fun toggleStickers() {
        val isStickersVisible = viewModel.stickersVisible.value
        // closing the panel gives the focus back to the text field
        if (isStickersVisible) {
            binding.edtComment.requestFocus()
        }
        viewModel.setStickersVisible(!isStickersVisible)
    }

    private fun observeState() {
        val events = viewModel.events.value()
        val state = Lifecycle.State.STARTED

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                events.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.stickerGroups.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.stickers.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.comments.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.menuState.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.replyTo.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.richTextEnabled.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.stickersVisible.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.loading.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.author.collect { }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(state) {
                viewModel.unreadCount.collect { }
            }
        }
    }

    // setup the list of items for the advice detail
    private fun setupCommentList() = with(binding.recyclerComments) {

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
                    // Positions outside [items] are ignored. Only media, sticker and comment rows
                    // pass the swipe check above, so only those can become the reply target.
                    viewModel.setReplyTo(items[position])
                }
            }
        )
        ItemTouchHelper(callback).attachToRecyclerView(binding.recyclerComments)

        this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With an empty list, lastIndex is -1 and findLastVisibleItemPosition returns
                // NO_POSITION (-1), so the list counts as being at the bottom and the scroll
                // button stays hidden.
                val atBottom = mgr.findLastVisibleItemPosition() >= items.lastIndex
                binding.fabScroll.visibleIf(!atBottom)
            }
        })
    }

    override fun onPostResume() {
        super.onPostResume()

        viewModel.checkSession()

        // Set the adBanner if needed
        updateAdBanner()
    }

    // update ads as needed
    private fun updateAdBanner() {
        with(binding) {

            // we should not show the ads at all
            if (!viewModel.shouldShowAds()) {
                adContainer.gone()
                return
            }

            // if already being displayed no action is needed
            if (bannerLayout != null) {
                // bannerLayout is non-null only between a load and the next pause, so this
                // prevents a second banner while the screen stays resumed.
                return
            }

            val bannerId = getString(R.string.iron_source_advice_detail_page_banner_id)

            bannerLayout = BannerAds.load(this@AdviceDetailActivity, adContainer, bannerId)
        }
    }

    // remove the ad if it was displayed
    private fun destroyBanner() {
        // Resetting bannerLayout to null lets updateAdBanner load a fresh banner on the next
        // resume.
        val banner = bannerLayout ?: return
        IronSource.destroyBanner(banner)
        bannerLayout = null
    }

    /**
     * The banner is destroyed on every pause and loaded again in onPostResume. onPostResume runs
     * after onResume, so IronSource.onResume has already been called by then.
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
     * Returns null, without voting, when the login screen was opened instead.
     */
    private fun onClickVotePoll(index: Int) = runIfLoggedIn {
        viewModel.votePoll(index)
    }

    private fun showDeleteAdviceDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.advice_details_delete_chat_copy)
            .setPositiveButton(android.R.string.yes) { _, _ ->
                viewModel.deleteAdvice()
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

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
        // The screen closes once its advice has been deleted.
        finish()
    }

    private fun openChat(user: User, text: String) {
        startActivity(ChatDetailActivity.intentFor(this, user, text))
    }

    private fun showAdviceOptions(item: ListItem, text: String, user: User, options: List<Option>) {
        // Titles keep the order of options, so the dialog's which index selects the matching
        // Option.
        val titles = options.map { getString(it.title) }.toTypedArray()
        AlertDialog.Builder(this)
            .setItems(titles) { _, which ->
                onOptionSelected(options[which], user, item, text, ReportType.ADVICE, ::showDeleteAdviceDialog)
            }
            .show()
    }

    private fun showCommentOptions(comment: CommentItem, options: List<Option>) {
        // Same index mapping as in showAdviceOptions. Deleting from here goes through the comment
        // dialog rather than the advice dialog.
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
                // A comment is reported by its id; any other item is reported with a null target.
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

    private fun showBlockUserDialog(user: User) {
        // The title uses the text before the first space; a name without spaces is used whole.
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

    private fun showBlockReasonDialog(user: User) {
        val dialogBinding = DialogNoteBinding.inflate(layoutInflater)
        val firstName = user.name.split(" ").first()
        // Unlike report and review notes, the block reason is not validated and may be empty.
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
            // The positive button's listener is replaced only after the dialog is shown, because
            // the buttons don't exist earlier. Replacing it skips AlertDialog's automatic dismiss,
            // so the dialog stays open until the note has at least 20 characters after trimming.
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
            // Same validation as the review request dialog: a note shorter than 20 trimmed
            // characters only shows a toast and keeps the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val value = edtNote.text.toString()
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

    private fun onChangeTextStyleChanged(
        style: TextStyle,
        isSelected: Boolean
    ) {

        if (!isSelected) {
            binding.edtComment.clearStyle(style)
        } else if (style.requiresColor()) {
            // The selection is captured before the picker opens, so the chosen color is applied to
            // the text that was selected at that moment.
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

    private fun showPremium() {
        runIfLoggedIn {

            startActivity(
                PremiumActivity.intentFor(this@AdviceDetailActivity)
            )
        }
    }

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

        val index = items.indexOfFirst { item ->
            when (item) {
                is MediaItem -> item.id == reply.commentId
                is StickerItem -> item.id == reply.commentId
                is CommentItem -> item.id == reply.commentId
                else -> false
            }
        }

        // indexOfFirst gives -1 when the replied comment is not among the loaded items. In that
        // case nothing is stopped, highlighted or scrolled.
        if (index >= 0) {
            stopPlayback()

            // remember where the user was to be able to go back
            if (position >= 0) {
                // A negative origin position is not saved. The scroll button later scrolls back to
                // pendingScroll.fromPosition and then clears it.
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
        // For a logged-in user this returns handleDeepLink's result. Otherwise the login screen is
        // opened and true is returned, so the link counts as handled and is not opened elsewhere.
        return runIfLoggedIn { handleDeepLink(link) } ?: true
    }

    /**
     * Opens the activity to handle the deeplink.
     *
     * @param url           Deeplink URL.
     */
    private fun handleDeepLink(url: String): Boolean {

        val uri = Uri.parse(url)

        if (uri.scheme == "friendshoulder" && uri.host != null) {

            val host = uri.host!!

            startActivity(ProfileDetailActivity.intentFor(this, host))

            return true
        }

        return false
    }

    private fun scrollToLastMessage(position: Int? = null) {
        // An empty list has lastIndex -1, so there is nothing to scroll to and the unread count is
        // left as it is.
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

            startActivity(LoginActivity.intentFor(this))

            return null
        }

        return run()
    }

}
