/*
 * Builds the RecyclerView adapters for the advice detail screen and its sticker picker, and holds
 * the one audio player used for audio comments. Each adapter is a ListDelegationAdapter whose
 * delegates pick a row layout by the item's type. Click listeners are attached once when a row's
 * views are created and read the current item at click time, while bind blocks refresh the views
 * each time a row is shown. Text rows go through setLinks so that link taps reach the caller's
 * onLink first. playAudio and stopPlayback share the file-level player, so at most one audio
 * comment plays at a time.
 */
package presentation

import android.media.MediaPlayer
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import app.ui.hide
import app.ui.show
import com.bumptech.glide.Glide
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.landatro.ombroamigo.R
import databinding.ItemAdviceDetailAdviceBinding
import databinding.ItemAdviceDetailCommentBinding
import databinding.ItemAdviceDetailLoadMoreBinding
import databinding.ItemAdviceDetailMediaBinding
import databinding.ItemAdviceDetailStickerBinding
import databinding.ItemStickerBinding
import databinding.ItemStickerGroupBinding
import item.AdviceItem
import item.CommentItem
import item.ListItem
import item.LoadMoreItem
import item.MediaItem
import item.Sticker
import item.StickerGroup
import item.StickerItem
import model.Reply
import model.Vote
import user.User

/**
 * The advice detail list: the advice (with its poll), text, audio and sticker comments, and the
 * row that loads older comments (or retries).
 */
fun createCommentAdapter(
    isModerator: Boolean,
    onProfile: (User) -> Unit,
    onCommentOptions: (CommentItem, Int) -> Unit,
    onAdviceOptions: () -> Unit,
    onReplyText: (Int, Reply) -> Unit,
    onLike: (CommentItem, Vote) -> Unit,
    onLink: (String) -> Boolean,
    onPlayAudio: (MediaItem) -> Unit,
    canVote: () -> Boolean,
    onVotePoll: (Int) -> Unit,
    onTranslate: (String) -> Unit,
    onLoadMore: () -> Unit
) = ListDelegationAdapter<List<ListItem>>(
    adapterDelegateViewBinding<AdviceItem, ListItem, ItemAdviceDetailAdviceBinding>({ inflater, parent ->
        ItemAdviceDetailAdviceBinding.inflate(inflater, parent, false)
    }) {
        // Listeners set outside bind are added once per view holder; item is read when the click
        // happens, so a recycled row reports the item it currently shows.
        binding.txtAuthor.setOnClickListener { onProfile(item.author) }
        binding.root.setOnClickListener { onAdviceOptions() }
        bind {
            binding.txtAuthor.text = item.author.name
            setLinks(binding.txtText, item.text, onLink)
            val poll = item.poll
            // Poll info shows only before the user votes (myVote null), poll result only after;
            // with no poll both are gone. Example: myVote = 2 hides pollInfo and binds pollResult
            // without a vote callback.
            binding.pollInfo.visibility = if (poll != null && poll.myVote == null) View.VISIBLE else View.GONE
            binding.pollResult.visibility = if (poll?.myVote != null) View.VISIBLE else View.GONE
            if (poll != null && poll.myVote == null) binding.pollInfo.bindPoll(poll, onVotePoll)
            if (poll?.myVote != null) binding.pollResult.bindPoll(poll)
        }
    },
    adapterDelegateViewBinding<CommentItem, ListItem, ItemAdviceDetailCommentBinding>({ inflater, parent ->
        ItemAdviceDetailCommentBinding.inflate(inflater, parent, false)
    }) {
        binding.txtAuthor.setOnClickListener { onProfile(item.author) }
        // bindingAdapterPosition is read at click time, so it follows the row after inserts or
        // removals above it.
        binding.root.setOnClickListener { onCommentOptions(item, bindingAdapterPosition) }
        // Tapping the reply preview does nothing when the comment has no reply.
        binding.txtReply.setOnClickListener { item.reply?.let { onReplyText(bindingAdapterPosition, it) } }
        // Set once at view creation, so moderator long-press stays fixed for the adapter's
        // lifetime; returning true consumes the long press.
        if (isModerator) binding.root.setOnLongClickListener { onTranslate(item.text.toString()); true }
        binding.reaction.setVoteListener(canVote) { vote -> onLike(item, vote) }
        bind {
            binding.txtAuthor.text = item.author.name
            setLinks(binding.txtText, item.text, onLink)
            val reply = item.reply
            if (reply == null) hide(binding.txtReply) else show(binding.txtReply)
            // Shows "author: text", or null when there is no reply, so a recycled row keeps no
            // stale quote.
            binding.txtReply.text = reply?.let { "${it.author}: ${it.text}" }
            binding.reaction.setVotes(item.up, item.down, item.myVote)
            // Non-highlighted rows are reset to transparent so a recycled row does not keep an
            // earlier highlight.
            binding.root.setBackgroundResource(if (item.highlighted) R.color.colorHighlight else android.R.color.transparent)
        }
    },
    adapterDelegateViewBinding<MediaItem, ListItem, ItemAdviceDetailMediaBinding>({ inflater, parent ->
        ItemAdviceDetailMediaBinding.inflate(inflater, parent, false)
    }) {
        binding.btnPlay.setOnClickListener { onPlayAudio(item) }
        bind { binding.txtAuthor.text = item.author.name }
    },
    adapterDelegateViewBinding<StickerItem, ListItem, ItemAdviceDetailStickerBinding>({ inflater, parent ->
        ItemAdviceDetailStickerBinding.inflate(inflater, parent, false)
    }) {
        bind {
            binding.txtAuthor.text = item.author.name
            // Loading with the application context ties the request to the application's
            // lifecycle, not the screen's.
            Glide.with(context.applicationContext).load(item.url).into(binding.imgSticker)
        }
    },
    adapterDelegateViewBinding<LoadMoreItem, ListItem, ItemAdviceDetailLoadMoreBinding>({ inflater, parent ->
        ItemAdviceDetailLoadMoreBinding.inflate(inflater, parent, false)
    }) {
        binding.root.setOnClickListener { onLoadMore() }
        // After a failed load the label reads retry; a tap calls onLoadMore in either state.
        bind { binding.txtLoadMore.setText(if (item.failed) R.string.retry else R.string.load_more) }
    }
)

/** Links in a comment go to onLink first; the ones it does not handle open as usual. */
private fun setLinks(view: TextView, text: CharSequence, onLink: (String) -> Boolean) {
    val spannable = SpannableString(text)
    // Each URLSpan is replaced by a ClickableSpan over the same range; text with no URLSpan is
    // shown unchanged.
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { span ->
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        // The original span is removed so only the wrapping span handles taps on that range.
        spannable.removeSpan(span)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The span's own URL opening runs only when onLink returns false.
                if (!onLink(span.url)) span.onClick(widget)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    view.text = spannable
    // Without LinkMovementMethod the TextView would not deliver taps to ClickableSpans.
    view.movementMethod = LinkMovementMethod.getInstance()
}

/** The sticker grid of the selected group. */
fun createStickerAdapter(onSelect: (Sticker) -> Unit) = ListDelegationAdapter<List<Sticker>>(
    adapterDelegateViewBinding<Sticker, Sticker, ItemStickerBinding>({ inflater, parent ->
        ItemStickerBinding.inflate(inflater, parent, false)
    }) {
        binding.root.setOnClickListener { onSelect(item) }
        bind {
            binding.imgPremium.visibility = if (item.isPremium) View.VISIBLE else View.GONE
            Glide.with(context.applicationContext).load(item.url).into(binding.imgSticker)
        }
    }
)

/** The strip of sticker groups. */
fun createStickerGroupAdapter(onSelect: (StickerGroup) -> Unit) = ListDelegationAdapter<List<StickerGroup>>(
    adapterDelegateViewBinding<StickerGroup, StickerGroup, ItemStickerGroupBinding>({ inflater, parent ->
        ItemStickerGroupBinding.inflate(inflater, parent, false)
    }) {
        binding.root.setOnClickListener { onSelect(item) }
        bind {
            binding.txtGroup.text = item.name
            // isSelected drives the selected state of the group label, marking the current group.
            binding.txtGroup.isSelected = item.selected
        }
    }
)

/**
 * Shared by playAudio and stopPlayback; null when nothing is playing.
 */
private var player: MediaPlayer? = null

/** Plays an audio comment, stopping the one playing. */
fun playAudio(url: String) {
    // Releases any earlier player first, so starting one audio stops the other.
    stopPlayback()
    player = MediaPlayer().apply {
        // prepareAsync returns before the audio is ready, so playback starts only in this
        // callback.
        setOnPreparedListener { it.start() }
        // On error the player is released and cleared; returning true marks the error handled, so
        // no completion callback follows.
        setOnErrorListener { _, _, _ -> stopPlayback(); true }
        // Exceptions from setDataSource or prepareAsync are swallowed; the unprepared player stays
        // assigned until the next playAudio or stopPlayback releases it.
        runCatching { setDataSource(url); prepareAsync() }
    }
}

fun stopPlayback() {
    // Does nothing when no player exists.
    player?.release()
    player = null
}
