/*
 * Drives the advice detail screen. load fetches the advice, then in turn its stickers, the newest
 * comment page, the share flag, the poll and the realtime feed. _comments keeps the advice row
 * first, then a load-more row while older pages exist, then comments from oldest to newest. Older
 * pages go in after the load-more row and newer comments go at the end, and each insert skips ids
 * already shown and blocked authors. Results the screen must act on once go through events;
 * one-shot server actions run through withLoading, and the Rx repositories are awaited through the
 * await extensions at the end.
 */
package presentation

import android.text.Html
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.Comment
import app.model.SendStatus
import app.model.Success
import app.repository.AdviceRepository
import app.repository.BlockRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import app.repository.TranslationRepository
import app.repository.UserAccountManager
import app.repository.UserRepository
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.feature.advice.detail.model.AdviceDetailAction
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.TextFilter
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import item.AdviceItem
import item.CommentItem
import item.ListItem
import item.LoadMoreItem
import item.MediaItem
import item.Option
import item.Sticker
import item.StickerGroup
import item.StickerItem
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import model.Advice
import model.Reply
import model.ReportType
import model.Vote
import state.UiState
import state.ViewState
import user.User
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The one-shot events of a screen, delivered once each to whoever collects them. */
class Events<T> {
    /**
     * With UNLIMITED capacity, trySend only fails once the channel is closed, and events sent
     * before anyone collects wait here instead of being lost.
     */
    private val channel = Channel<T>(Channel.UNLIMITED)
    fun send(event: T) { channel.trySend(event) }
    /**
     * receiveAsFlow hands each event to one collector only; two collectors would split the events
     * between them.
     */
    fun value(): Flow<T> = channel.receiveAsFlow()
}

/** What the advice detail menu offers. */
data class MenuState(val canDelete: Boolean = false, val canReport: Boolean = false, val isShared: Boolean = false)

/** The rewarded-ad unlock of premium stickers. */
sealed class RewardedStickerState {
    object Loading : RewardedStickerState()
    object Loaded : RewardedStickerState()
    /**
     * Once the state is Unlocked, sendSticker sends premium stickers without checking premium
     * status.
     */
    object Unlocked : RewardedStickerState()
    object Unavailable : RewardedStickerState()
}

/** Shortest comment the screen sends, in characters of plain text. */
const val MIN_COMMENT_LENGTH = 2

/**
 * The advice detail screen's state: the advice and its comments, paged from the newest, the
 * comment field's reply target, the sticker panel, and the actions on comments and the advice,
 * on the app's repositories.
 */
class AdviceDetailViewModel(
    private val advices: AdviceRepository,
    private val accounts: UserAccountManager,
    private val chats: ChatRepository,
    private val blocks: BlockRepository,
    private val reports: UserRepository,
    private val translations: TranslationRepository,
    private val config: ConfigDataManager,
    private val realtimeStates: io.reactivex.Observable<app.model.SealedState>
) : ViewModel() {

    val events = Events<AdviceDetailAction>()
    /**
     * The rows in display order: the advice row, an optional LoadMoreItem, then comments and
     * stickers from oldest to newest.
     */
    private val _comments = MutableStateFlow<List<ListItem>>(emptyList())
    val comments: StateFlow<List<ListItem>> = _comments
    val stickerGroups = MutableStateFlow<UiState<List<ListItem>>>(UiState.Loading)
    val stickers = MutableStateFlow<ViewState<List<Sticker>>>(ViewState.Loading)
    val menuState = MutableStateFlow(MenuState())
    /**
     * The row the next comment quotes; sendComment clears it before sending, and the screen gets
     * it back through RestoreReply if sending fails.
     */
    val replyTo = MutableStateFlow<ListItem?>(null)
    val richTextEnabled = MutableStateFlow(true)
    val stickersVisible = MutableStateFlow(false)
    val loading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> get() = loading
    val author = MutableStateFlow<User?>(null)
    /**
     * Realtime comments that arrived since the last resetUnreadCount; advicesCount exposes the
     * same flow.
     */
    val unreadCount = MutableStateFlow(0)
    val advicesCount: StateFlow<Int> get() = unreadCount
    val stickerState = MutableStateFlow<RewardedStickerState>(RewardedStickerState.Unavailable)
    val selectedSticker = MutableStateFlow<Sticker?>(null)

    /**
     * Set only by show, so it stays null until the first successful load; most actions return
     * early while it is null.
     */
    var currentAdvice: Advice? = null
        private set
    private var darkMode = false
    /**
     * Copied from the last page's hasNext; loadMore does nothing while it is false.
     */
    private var hasOlder = false
    /**
     * True while a page request runs. A second loadPage is dropped, not queued, and loadNextPage
     * waits until it clears.
     */
    private var paging = false
    private var selectedComment: CommentItem? = null
    /**
     * Both subscriptions are disposed in onCleared.
     */
    private var realtime: Disposable? = null
    private var joining: Disposable? = null

    fun setDarkMode(dark: Boolean) { darkMode = dark }

    /**
     * Signed in means the account manager has a user id.
     */
    fun isLoggedIn() = accounts.userId != null

    fun isModerator() = accounts.getCurrentUser(false)?.isAdmin == true

    fun shouldShowAds() = config.showAdsType2()

    /** Refreshes what the menu offers: the user may have signed in since. */
    fun checkSession() {
        val advice = currentAdvice ?: return
        val own = advice.author.id == accounts.userId
        // Example: the author gets canDelete true and canReport false. A signed-out visitor gets
        // neither. A moderator viewing someone else's advice gets both.
        menuState.value = menuState.value.copy(canDelete = own || isModerator(), canReport = isLoggedIn() && !own)
    }

    fun onScreenPaused() = stopPlayback()

    /** Opens the advice given, or the one with that id from the server. */
    fun load(id: String?, advice: Advice?) {
        // The id takes precedence over the passed advice, whose id is the only part used; with
        // neither, the screen is closed and nothing loads.
        val adviceId = id ?: advice?.id ?: return events.send(AdviceDetailAction.Close)
        viewModelScope.launch {
            loading.value = true
            try {
                // Fetched from the server even when an advice was passed, so the row shows the
                // server's text.
                val found = advices.fetchAdvice(adviceId).await()
                show(Advice(found.id, found.user, found.message, found.created))
                // Stickers load first and are awaited, because toItem recognises sticker comments
                // by the catalogue's URLs; comments converted before the catalogue fills would all
                // become CommentItems.
                loadStickers()
                fetchComments()
                // runCatching keeps a failed share lookup from failing the whole load; isShared
                // then stays as it was.
                runCatching { menuState.value = menuState.value.copy(isShared = advices.isShared(found.id).await()) }
                fetchPoll()
                // fetchComments only launches its page request, so the poll and the realtime feed
                // start without waiting for the comments.
                observeNewComments(found.id)
            } catch (e: Throwable) {
                // A failure in the steps above, including the advice fetch, ends in the not-found
                // error and closes the screen; loadStickers, the share lookup and fetchPoll catch
                // their own failures.
                events.send(AdviceDetailAction.Error(R.string.error_advice_not_found))
                events.send(AdviceDetailAction.Close)
            } finally {
                loading.value = false
            }
        }
    }

    private fun show(advice: Advice) {
        currentAdvice = advice
        author.value = advice.author
        checkSession()
        // Resets the list to the advice row alone, without a poll until fetchPoll adds one.
        _comments.value = listOf(AdviceItem(advice.id, advice.author, html(advice.content), advice.created, null))
    }

    /** The newest page of comments, again (first load and retry). */
    fun fetchComments() {
        val advice = currentAdvice ?: return
        // Keeps only the advice row, so old comments and any load-more row are removed; with
        // hasOlder false, loadMore does nothing until the new page sets it.
        _comments.value = _comments.value.filter { it is AdviceItem }
        hasOlder = false
        // A null date asks for the newest page.
        loadPage(advice, null)
    }

    /** The next page of older comments, once the list shows its "load more" row. */
    fun loadMore() {
        val advice = currentAdvice ?: return
        if (!hasOlder) return
        // Older pages sit after the load-more row, so the first CommentItem is the oldest comment
        // shown and its date is the cursor. StickerItems are skipped here; any overlap this causes
        // is removed by the id check in loadPage.
        val oldest = _comments.value.firstOrNull { it is CommentItem } as CommentItem?
        loadPage(advice, oldest?.created)
    }

    private var fetchingNew = false
    private var pageShown = false

    /** The list's end was reached: comments newer than the last read one are added. */
    fun loadNextPage() {
        val advice = currentAdvice ?: return
        // Only once a page is shown: the first page sets the last-read mark this fetch starts from.
        if (fetchingNew || paging || !pageShown) return
        // Set before launching, so reaching the end again while this fetch runs is ignored.
        fetchingNew = true
        viewModelScope.launch {
            try {
                val fetched = advices.fetchNewComments(advice.id).await()
                // Ids of the comments and stickers already shown, so a comment the user sent or
                // one received in realtime is not added twice.
                val shown = _comments.value.mapNotNull { (it as? CommentItem)?.id ?: (it as? StickerItem)?.id }.toSet()
                val newer = fetched.filter { it.id !in shown && !blocks.isBlocked(it.user) }
                // The last-read date moves to the last comment kept, which is also the one
                // appended last; if nothing is new, the date is left alone.
                newer.lastOrNull()?.let { advices.updateLastRead(advice.id, it.created) }
                _comments.value = _comments.value + newer.map(::toItem)
            } catch (e: Throwable) {
            } finally {
                // Cleared after success or failure. A failure adds nothing, and the next time the
                // end is reached the fetch runs again.
                fetchingNew = false
            }
        }
    }

    private fun loadPage(advice: Advice, before: Date?) {
        if (paging) return
        paging = true
        viewModelScope.launch {
            try {
                val page = advices.fetchComments(advice.id, before).await()
                // The page's first item is its newest, since the page is reversed below; its date
                // becomes the advice's last-read date.
                page.items.firstOrNull()?.let { advices.updateLastRead(advice.id, it.created) }
                // Everything already shown except the advice and load-more rows.
                val rest = _comments.value.filter { it !is AdviceItem && it !is LoadMoreItem }
                val shown = rest.mapNotNull { (it as? CommentItem)?.id ?: (it as? StickerItem)?.id }.toSet()
                val older = page.items.reversed().filter { it.id !in shown && !blocks.isBlocked(it.user) }.map(::toItem)
                hasOlder = page.hasNext
                pageShown = true
                // Example: shown [advice, C5, C6] and a page [C4, C3] with hasNext gives [advice,
                // load-more, C3, C4, C5, C6]; without hasNext, the load-more row is left out.
                _comments.value = _comments.value.filterIsInstance<AdviceItem>() +
                    listOfNotNull(if (hasOlder) LoadMoreItem() else null) + older + rest
            } catch (e: Throwable) {
                // On failure, a single failed load-more row goes right after the first row, the
                // advice row, so the screen can offer a retry; hasOlder keeps its old value.
                _comments.value = _comments.value.filter { it !is LoadMoreItem }.let {
                    it.take(1) + LoadMoreItem(failed = true) + it.drop(1)
                }
            } finally {
                // Cleared whatever the outcome, so later pages can load.
                paging = false
            }
        }
    }

    /**
     * Comments others post while the screen is open come through the realtime room, joined each
     * time the socket (re)connects, when the remote config has advice realtime on.
     */
    private fun observeNewComments(adviceId: String) {
        // With advice realtime off in the remote config, neither the feed nor the room join
        // starts.
        if (!config.isAdviceRealtime()) return
        val me = accounts.userId
        // Keeps successful results only, and drops the user's own comments (sendComment adds
        // those) and comments by blocked authors.
        realtime = advices.observeComments()
            .filter { it is Success<*> }
            .map { (it as Success<Comment>).value }
            .filter { it.user.id != me && !blocks.isBlocked(it.user) }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ comment ->
                if (_comments.value.none { it is CommentItem && it.id == comment.id }) {
                    _comments.value = _comments.value + toItem(comment)
                    // Each added comment raises the count the screen shows until resetUnreadCount.
                    unreadCount.value = unreadCount.value + 1
                }
            }, {})
        // Each time realtimeStates emits Loading, the advice room is joined again. Join errors
        // complete quietly, so one failed join does not end the subscription.
        joining = realtimeStates.filter { it == app.model.SealedState.Loading }
            .flatMapCompletable { advices.joinAdviceChat(adviceId).subscribeOn(Schedulers.io()).onErrorComplete() }
            .subscribe({}, {})
    }

    override fun onCleared() {
        realtime?.dispose()
        joining?.dispose()
        // The room is left even when realtime was off. viewModelScope is already cancelled by now,
        // so this runs as a plain Rx subscription on the IO scheduler.
        advices.exitAdviceChat().subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    /** A comment whose text is a sticker's picture is that sticker. */
    private fun toItem(c: Comment): ListItem = if (catalogue.any { it.url == c.message }) {
        // Matched by exact URL against the catalogue. Before stickers load, or after their load
        // fails, the catalogue is empty and every comment becomes a CommentItem.
        StickerItem(c.id, c.user, c.message, c.created)
    } else CommentItem(
        c.id, c.user, html(c.message), c.created, c.voteUp, c.voteDown,
        when (c.myVote) { 1 -> Vote.UP; 2 -> Vote.DOWN; else -> Vote.NEUTRAL },
        c.reply?.let { it.copy(text = html(it.text).toString()) }
    )

    /**
     * FROM_HTML_MODE_COMPACT parses the server's HTML into styled text; trim removes leading and
     * trailing whitespace that block tags can leave.
     */
    private fun html(text: String): CharSequence = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).trim()

    fun resetUnreadCount() { unreadCount.value = 0 }

    fun setReplyTo(item: ListItem?) { replyTo.value = item }

    /** Sends the field's HTML as a comment (with the reply target's quote, if any). */
    fun sendComment(html: String) {
        val advice = currentAdvice ?: return
        // With no signed-in user, the screen is asked to log in and nothing is sent.
        val me = accounts.getCurrentUser(false) ?: return events.send(AdviceDetailAction.RequireLogin)
        // Length and filter are checked on the plain text: bold markup around a single letter
        // leaves one character, below MIN_COMMENT_LENGTH, so CommentTooShort is sent.
        val plain = html(html).toString().trim()
        if (plain.length < MIN_COMMENT_LENGTH) return events.send(AdviceDetailAction.CommentTooShort)
        if (!TextFilter.isClean(plain)) return events.send(AdviceDetailAction.ContentBlocked)
        val reply = replyTo.value
        val quote = reply?.let(::replyOf)
        // Cleared before the request so the field is free; the catch block hands it back.
        replyTo.value = null
        viewModelScope.launch {
            try {
                val id = advices.createComment(advice.id, html, quote?.commentId).await()
                // Built locally from the current user and the present time instead of being
                // fetched. A CommentItem also keeps the quote, while a sticker URL becomes a
                // StickerItem.
                val item = toItem(Comment(id, me, html, true, true, SendStatus.COMPLETED, created = Date())).let {
                    if (it is CommentItem) it.copy(text = html(html), reply = quote) else it
                }
                // The list's end may have fetched the new comment already: it stands once, as sent.
                _comments.value = _comments.value.filterNot { (it as? CommentItem)?.id == id || (it as? StickerItem)?.id == id } + item
                events.send(AdviceDetailAction.AddComment(item))
            } catch (e: Throwable) {
                reply?.let { events.send(AdviceDetailAction.RestoreReply(it)) }
                // Server codes: 403 means not allowed, 406 blocked content, and 404 that the
                // advice is gone; any other failure, including non-HTTP ones, gives the generic
                // send error.
                events.send(when ((e as? RetrofitException)?.code) {
                    403 -> AdviceDetailAction.NotAllowed
                    406 -> AdviceDetailAction.ContentBlocked
                    404 -> AdviceDetailAction.Error(R.string.error_advice_not_found)
                    else -> AdviceDetailAction.Error(R.string.error_send_comment)
                })
            }
        }
    }

    /**
     * Media and sticker rows quote their URL and text rows their plain text; any other row gives
     * no quote.
     */
    private fun replyOf(item: ListItem): Reply? = when (item) {
        is CommentItem -> Reply(item.id, item.author.name, item.text.toString())
        is MediaItem -> Reply(item.id, item.author.name, item.url)
        is StickerItem -> Reply(item.id, item.author.name, item.url)
        is AdviceItem -> Reply(item.id, item.author.name, item.text.toString())
        else -> null
    }

    /**
     * A sticker goes as a comment holding its picture; a premium one only for a premium user or
     * after the rewarded unlock, else the panel stays open on the premium notice.
     */
    fun sendSticker(id: String, content: sticker.StickerContent) {
        // An unknown id gives null, and isPremium != true then lets it go as an ordinary comment.
        val sticker = catalogue.firstOrNull { it.id == id }
        selectedSticker.value = sticker
        // Free stickers, and premium ones after the rewarded unlock, are sent at once as the
        // sticker's URL.
        if (sticker?.isPremium != true || stickerState.value == RewardedStickerState.Unlocked) return sendComment(content.url)
        viewModelScope.launch {
            // A failed premium check counts as not premium, which leaves the panel open.
            if (runCatching { accounts.fetchPremium().await() }.getOrDefault(false)) sendComment(content.url)
            else stickersVisible.value = true
        }
    }

    /** Marks the comment a reply points at, until the list says it has been shown. */
    fun highlightReply(reply: Reply) = mark { it.id == reply.commentId }

    /**
     * Clears every highlight, since the predicate is false for all comments.
     */
    fun onItemHighlighted(item: ListItem) = mark { false }

    private fun mark(which: (CommentItem) -> Boolean) {
        _comments.value = _comments.value.map { if (it is CommentItem) it.copy(highlighted = which(it)) else it }
    }

    /** Up, down or (tapping the same side again) no vote on a comment. */
    fun vote(comment: CommentItem, vote: Vote) {
        val advice = currentAdvice ?: return
        val me = accounts.getCurrentUser(false) ?: return events.send(AdviceDetailAction.RequireLogin)
        // The same codes toItem reads: 1 is up, 2 is down and 0 is none.
        val value = when (vote) { Vote.UP -> 1; Vote.DOWN -> 2; Vote.NEUTRAL -> 0 }
        val sent = Comment(comment.id, comment.author, comment.text.toString(), false, comment.author.id == me.id,
            SendStatus.COMPLETED, myVote = value, created = comment.created)
        viewModelScope.launch {
            try {
                advices.voteComment(advice.id, sent).await()
                // Counts are adjusted locally, not refetched. Example: up 5 with myVote UP and a
                // new NEUTRAL vote gives up 4; switching from UP to DOWN moves one vote from up to
                // down.
                val up = comment.up - (if (comment.myVote == Vote.UP) 1 else 0) + (if (vote == Vote.UP) 1 else 0)
                val down = comment.down - (if (comment.myVote == Vote.DOWN) 1 else 0) + (if (vote == Vote.DOWN) 1 else 0)
                // The row changes only after the server accepts the vote.
                replace(comment.id) { (it as CommentItem).copy(up = up, down = down, myVote = vote) }
                events.send(AdviceDetailAction.VoteRegistered)
            } catch (e: Throwable) {
                // The comment is mapped to itself, so the row stays as it was.
                replace(comment.id) { it }
                events.send(AdviceDetailAction.Error(R.string.error))
            }
        }
    }

    fun onLike(comment: CommentItem, vote: Vote) = vote(comment, vote)

    private fun replace(id: String, change: (ListItem) -> ListItem) {
        _comments.value = _comments.value.map { if (it is CommentItem && it.id == id) change(it) else it }
    }

    /** The options of a comment, by who the user is: moderator, its author, or someone else. */
    fun onCommentOptions(comment: CommentItem, position: Int) {
        val me = accounts.getCurrentUser(false)
        selectedComment = comment
        // The first matching case wins: a moderator gets the full list even on their own comment,
        // and a signed-out user, with me null, falls to the later cases.
        val options = when {
            me?.isAdmin == true -> listOf(Option.REPLY, Option.OPEN_CHAT, Option.QUAVIREN, Option.BLOCK_USER, Option.DELETE, Option.TRANSLATE)
            comment.author.id == me?.id -> listOf(Option.REPLY, Option.DELETE)
            comment.author.isAdmin -> listOf(Option.REPLY, Option.CONTACT_US)
            else -> listOf(Option.REPLY, Option.OPEN_CHAT, Option.QUAVIREN, Option.BLOCK_USER)
        }
        events.send(AdviceDetailAction.ShowCommentOptions(comment, comment.author, position, options))
    }

    /**
     * Tapped without a list position, which is passed as -1.
     */
    fun onClickComment(comment: CommentItem) = onCommentOptions(comment, -1)

    /** The options of the advice: none on one's own advice unless moderator. */
    fun onAdviceOptions() {
        val advice = currentAdvice ?: return
        val me = accounts.getCurrentUser(false)
        val options = when {
            me?.isAdmin == true -> listOf(Option.REPLY, Option.OPEN_CHAT, Option.BLOCK_USER, Option.QUAVIREN, Option.TRANSLATE)
            // On their own advice, a user without moderator rights gets no options and no event is
            // sent.
            advice.author.id == me?.id -> return
            advice.author.isAdmin -> listOf(Option.REPLY, Option.CONTACT_US)
            else -> listOf(Option.REPLY, Option.OPEN_CHAT, Option.QUAVIREN, Option.BLOCK_USER)
        }
        events.send(AdviceDetailAction.ShowAdviceOptions(advice, options))
    }

    fun onClickAdvice() = onAdviceOptions()

    /** The comment the last options dialog was opened for. */
    fun selectedComment() = selectedComment

    /**
     * currentAdvice!! runs inside the work lambda, so a missing advice ends in the generic error
     * event like any other failure.
     */
    fun deleteComment(comment: CommentItem) = withLoading({ advices.deleteComment(currentAdvice!!.id, comment.id).await() }) {
        // The row is removed only after the server deletes the comment.
        _comments.value = _comments.value.filter { !(it is CommentItem && it.id == comment.id) }
        events.send(AdviceDetailAction.CommentDeleted)
    }

    fun deleteAdvice() = withLoading({ advices.deleteAdvice(currentAdvice!!.id).await() }) {
        events.send(AdviceDetailAction.AdviceDeleted)
        events.send(AdviceDetailAction.Close)
    }

    /** Reports the advice's author, or a comment's (targetId is that comment's id). */
    fun report(type: ReportType, targetId: String?, note: String) {
        val advice = currentAdvice ?: return
        // If targetId is null or not in the list, the report names the advice's author and text,
        // while the type sent is still the one passed.
        val comment = _comments.value.firstOrNull { it is CommentItem && it.id == targetId } as CommentItem?
        val user = if (type == ReportType.COMMENT && comment != null) comment.author else advice.author
        val cause = if (type == ReportType.COMMENT && comment != null) comment.text.toString() else advice.content
        // The type goes to the server in lowercase, "advice" or "comment".
        withLoading({ reports.report(user, advice.id, type.name.lowercase(), cause, note).await() }) {
            events.send(AdviceDetailAction.ReportSent)
        }
    }

    /** Blocks a user: their comments leave the list, and the screen closes on its author. */
    fun blockUser(user: User, note: String) = withLoading({ blocks.block(user).await() }) {
        // Comment, media and sticker rows by that user are removed; the advice row stays even when
        // that user wrote the advice.
        _comments.value = _comments.value.filter {
            !(it is CommentItem && it.author.id == user.id) && !(it is MediaItem && it.author.id == user.id) &&
                !(it is StickerItem && it.author.id == user.id)
        }
        events.send(AdviceDetailAction.UserBlocked)
        if (currentAdvice?.author?.id == user.id) events.send(AdviceDetailAction.Close)
    }

    fun openChat(user: User) {
        viewModelScope.launch {
            try {
                events.send(AdviceDetailAction.OpenChat(user, chats.fetchToken(user.id).await()))
            } catch (e: Throwable) {
                // A 409 from the token request means the chat is blocked; other failures show the
                // generic error.
                val blocked = (e as? RetrofitException)?.code == 409
                events.send(AdviceDetailAction.Error(if (blocked) R.string.chat_blocked else R.string.error))
            }
        }
    }

    fun translate(text: String) = withLoading({ translations.translate(text).await() }) {
        events.send(AdviceDetailAction.ShowMessage(it))
    }

    fun onTranslate(text: String) = translate(text)

    fun onPlayAudio(item: MediaItem) = playAudio(item.url)

    /**
     * Sends ShowLoading, then runs work. done runs only on success, and a failure in either work
     * or done sends the generic error. HideLoading is sent whatever the outcome, so the two
     * loading events always come in pairs.
     */
    private fun <T> withLoading(work: suspend () -> T, done: (T) -> Unit) {
        viewModelScope.launch {
            events.send(AdviceDetailAction.ShowLoading)
            try {
                done(work())
            } catch (e: Throwable) {
                events.send(AdviceDetailAction.Error(R.string.error))
            } finally {
                events.send(AdviceDetailAction.HideLoading)
            }
        }
    }

    // ---- sticker panel --------------------------------------------------------------------

    fun setStickersVisible(visible: Boolean) { stickersVisible.value = visible }

    private var groups: List<Pair<StickerGroup, List<Sticker>>> = emptyList()
    /**
     * Recomputed from groups on each read, so it is empty until loadStickers succeeds.
     */
    private val catalogue get() = groups.flatMap { it.second }

    /** The sticker groups, the first one chosen. */
    private suspend fun loadStickers() {
        stickerGroups.value = UiState.Loading
        stickers.value = ViewState.Loading
        try {
            groups = advices.fetchStickers().await()
            // An empty group list selects nothing, which leaves both sticker flows in Loading.
            groups.firstOrNull()?.let { selectStickerGroup(it.first) }
        } catch (e: Throwable) {
            // Errors go to both flows; groups keeps its earlier value.
            stickerGroups.value = UiState.Error(e)
            stickers.value = ViewState.Error(e)
        }
    }

    fun selectStickerGroup(group: StickerGroup) {
        // Only the group with the matching id is marked selected; an unknown id marks none and
        // shows no stickers.
        stickerGroups.value = UiState.Success(groups.map { it.first.copy(selected = it.first.id == group.id) })
        stickers.value = ViewState.Success(groups.firstOrNull { it.first.id == group.id }?.second.orEmpty())
    }

    fun reloadStickers() {
        viewModelScope.launch { loadStickers() }
    }

    fun onUnlockStickerRequested() {}

    // ---- polls, sharing, review ------------------------------------------------------------

    /** The advice's poll, when it has one, goes on the advice row. */
    private suspend fun fetchPoll() {
        val advice = currentAdvice ?: return
        // A failed poll request returns quietly and leaves the advice row as it was.
        val poll = try { advices.fetchPoll(advice.id).await() } catch (e: Throwable) { return }
        _comments.value = _comments.value.map { if (it is AdviceItem) it.copy(poll = poll) else it }
    }

    /** Votes for a poll option; the row then shows the results. */
    fun votePoll(option: Int) {
        val advice = currentAdvice ?: return
        viewModelScope.launch {
            try {
                advices.votePoll(advice.id, option).await()
                events.send(AdviceDetailAction.VoteRegistered)
            } catch (e: Throwable) {
                events.send(AdviceDetailAction.Error(R.string.error))
            }
            // Refetched after success or failure, so the row shows the server's current results.
            fetchPoll()
        }
    }

    /** The author turns the advice's public page on (and gets its link to share) or off. */
    fun toggleShare() {
        val advice = currentAdvice ?: return
        // The opposite of the shown state; menuState changes only after the server accepts the
        // change.
        val shared = !menuState.value.isShared
        withLoading({ advices.setShared(advice.id, shared).await() }) {
            menuState.value = menuState.value.copy(isShared = shared)
            // The link is offered only when sharing is turned on.
            if (shared) events.send(AdviceDetailAction.ShowShareDialog(util.ShareLinks.adviceLink(advice.id)))
        }
    }

    fun requestReview(id: String, note: String) {}
}

/** Waits for a Single run on the IO scheduler. */
suspend fun <T : Any> Single<T>.await(): T = suspendCancellableCoroutine { cont ->
    val d = subscribeOn(Schedulers.io()).subscribe({ cont.resume(it) }, { cont.resumeWithException(it) })
    // Cancelling the waiting coroutine disposes the subscription, so the request's result is
    // dropped.
    cont.invokeOnCancellation { d.dispose() }
}

/**
 * The Completable form of await, which resumes with Unit on completion.
 */
suspend fun Completable.await(): Unit = suspendCancellableCoroutine { cont ->
    val d = subscribeOn(Schedulers.io()).subscribe({ cont.resume(Unit) }, { cont.resumeWithException(it) })
    cont.invokeOnCancellation { d.dispose() }
}
