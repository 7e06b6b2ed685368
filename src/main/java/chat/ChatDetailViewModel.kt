/*
 * Holds one chat screen's state and builds its row list. loadMore pages older history, and refresh
 * fetches what is newer than the newest known message, whether asked directly or by the realtime
 * subscriptions set up in init. All paths write one history map under synchronized(this), and
 * publish rebuilds the whole ChatItem list into messages each time. Sends, reports, blocks and
 * invites run on Dispatchers.IO through io and action, with one-shot results going out through
 * events. init must run before anything that reads token.
 */
package chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.advice.ServerRepository
import app.model.HistoricMessage
import app.model.SealedState
import app.model.Success
import app.prefs.LanguageStore
import app.repository.BlockRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import app.repository.NotificationManager
import app.repository.UserAccountManager
import com.landatro.ombroamigo.R
import com.landatro.ombroamigo.service.RealtimeService
import com.landatro.ombroamigo.util.RetrofitException
import gif.GifLoadState
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import model.GifData
import model.GifType
import timber.log.Timber
import ui.ChatItem
import ui.Header
import ui.Invite
import ui.Loader
import ui.Message
import ui.BlockedReply
import ui.ReplyError
import ui.ReplyItem
import java.util.Calendar
import java.util.Date

/**
 * The androidx chat screen's state: the chat's messages, paged from the newest back, on the
 * program's chat repository; sending, replying, the GIF/sticker panel, block, clear and invite.
 */
class ChatDetailViewModel(
    private val chats: ChatRepository,
    private val server: ServerRepository,
    private val accounts: UserAccountManager,
    private val language: LanguageStore,
    private val notifications: NotificationManager,
    private val blocks: BlockRepository,
    private val config: ConfigDataManager,
    private val realtimeService: RealtimeService
) : ViewModel() {

    /**
     * One-shot string resource ids; action and send report success and failure here.
     */
    val events = ChatEvents()

    private val _messages = MutableStateFlow<List<ChatItem>>(emptyList())
    val messages: StateFlow<List<ChatItem>> = _messages.asStateFlow()

    /**
     * True while an action runs; action clears it in finally, so a failure also ends it.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Holds the message the next sendText quotes; reply maps it through replyItem, and null means
     * no reply.
     */
    private val _replyTo = MutableStateFlow<Message?>(null)
    val replyTo: StateFlow<Message?> = _replyTo.asStateFlow()
    val reply: Flow<ReplyItem?> = replyTo.map { it?.let(::replyItem) }

    private val _searchVisible = MutableStateFlow(false)
    val searchVisible: StateFlow<Boolean> = _searchVisible.asStateFlow()
    /**
     * Exposes the same flow as searchVisible under a second name.
     */
    val showGifsFlow: Flow<Boolean> get() = searchVisible

    /**
     * Starts as Loading, so the first opening of the panel triggers loadGifs in setSearchVisible.
     */
    private val _gifLoadState = MutableStateFlow<GifLoadState>(GifLoadState.Loading)
    val gifLoadState: StateFlow<GifLoadState> = _gifLoadState.asStateFlow()

    /**
     * extraBufferCapacity 1 lets sendInvite's tryEmit succeed from the IO thread without
     * suspending; with no collector the value is dropped.
     */
    val scrollToInvite = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    /**
     * Set once by init; reading it earlier throws UninitializedPropertyAccessException, which is
     * why onPostResume checks isInitialized.
     */
    private lateinit var token: String
    /**
     * Keyed by "userId:createdMillis", so a message fetched again replaces its entry instead of
     * repeating; order doesn't matter because publish sorts by created.
     */
    private val history = LinkedHashMap<String, HistoricMessage>()
    /**
     * Local unconfirmed messages, shown after history; each leaves on success or becomes a
     * sending=false copy on failure.
     */
    private val pending = ArrayList<Message>()
    private var oldest: Date? = null
    /**
     * hasMore ends paging after a short page; pageLoading keeps two fetches from overlapping and
     * adds the Loader row.
     */
    private var hasMore = true
    private var pageLoading = false
    /**
     * Holds the newest time already marked read, so markRead only sends for a newer message.
     */
    private var lastMarked: Date? = null
    private var gifType = GifType.GIF
    private var searchText = ""
    private var gifJob: Job? = null
    private var realtime: Disposable? = null
    private var joined: Disposable? = null

    fun init(token: String) {
        // Later calls return at once, so paging and subscriptions are set up only once.
        if (this::token.isInitialized) return
        this.token = token
        config.setCurrentChat(token)
        loadMore()
        // Once the realtime connection is up the chat is joined; each new message of it then
        // fetches what is new.
        joined = realtimeService.observeState().filter { it == SealedState.Loading }.subscribe({
            // Disposing the previous subscription keeps one listener even when Loading arrives
            // several times.
            realtime?.dispose()
            // Only Success events trigger refresh.
            realtime = chats.observeEvents().filter { it is Success<*> }.subscribe({ refresh() }, Timber::e)
            // What came before the chat was joined is fetched once joined.
            chats.joinChat(token).subscribe({ refresh() }, Timber::e)
        }, Timber::e)
    }

    /**
     * False when there is no current user.
     */
    fun isAdmin() = accounts.getCurrentUser()?.isAdmin ?: false

    fun showAds() = config.showAds() && !isAdmin()

    /** The next page of older messages, while there are more. */
    fun loadMore() {
        // Check and flag set share one lock, so two callers cannot both pass.
        synchronized(this) {
            if (pageLoading || !hasMore) return
            pageLoading = true
        }
        // Shows the Loader row before the fetch starts.
        publish()
        io {
            try {
                // A failed fetch leaves hasMore and oldest unchanged, goes to finally, and io logs
                // it.
                val page = chats.loadMessagesSince(token, oldest).blockingGet()
                synchronized(this) {
                    page.forEach { add(it) }
                    // A full page of PAGE (16) may have more behind it, while 15 or fewer ends
                    // paging. The page's last message becomes the next cursor, and an empty page
                    // keeps the old one.
                    hasMore = page.size == PAGE
                    oldest = page.lastOrNull()?.created ?: oldest
                }
            } finally {
                // Cleared in finally so the next loadMore can retry; this publish drops the Loader
                // row.
                pageLoading = false
                publish()
            }
        }
    }

    fun loadMoreMessages() = loadMore()

    /** Fetches the messages newer than the newest one shown. */
    private fun refresh() = io {
        // Returns the launched Job, so send and sendInvite can join it; newest is null when
        // history is empty.
        val newest = synchronized(this) { history.values.maxOfOrNull { it.created } }
        val news = server.findCompletedChatHistory(language.getLanguage(), token, newest).blockingGet()
        synchronized(this) { news.forEach { add(it) } }
        publish()
    }

    /** The newest message of the other side is marked read (its chat notification with it). */
    fun markRead() {
        val me = accounts.userId
        // Only other users' messages count; if there are none, nothing is marked.
        val newest = synchronized(this) { history.values.filter { it.userId != me }.maxOfOrNull { it.created } } ?: return
        // With lastMarked 10:00, a newest of 10:00 sends nothing, while 10:05 is marked.
        if (lastMarked != null && !newest.after(lastMarked)) return
        lastMarked = newest
        chats.setLastRead(token, newest)
        // Also clears the conversation's notification; errors are only logged.
        notifications.markConversationRead(token).subscribe({}, Timber::e)
    }

    fun sendText(text: String) {
        // Drops blank or whitespace-only text.
        if (text.isBlank()) return
        val answered = _replyTo.value
        _replyTo.value = null
        // Answering "Hi\nthere" with "Sure" sends "> Hi\nSure"; item later splits this into quote
        // "Hi" and text "Sure".
        send(if (answered == null) text else "$QUOTE${quote(answered)}\n$text")
    }

    fun selectGif(gif: GifData) {
        // Closes the panel and sends the GIF's URL as plain text, without quoting any reply.
        _searchVisible.value = false
        send(gif.url)
    }

    private fun send(text: String) {
        // The "pending:" id marks the message unsent, and sending=true shows the sending label.
        val message = Message("pending:${System.nanoTime()}", accounts.userId.orEmpty(), text, Date(), true, sending = true)
        synchronized(this) { pending += message }
        publish()
        io {
            try {
                chats.sendMessage(token, text).blockingAwait()
                synchronized(this) { pending -= message }
                // After success the pending copy goes and the joined refresh brings the server
                // copy into history.
                refresh().join()
            } catch (e: Exception) {
                // Swaps in a sending=false copy that the adapter shows as failed and
                // onMessageSelected can resend; a 409 shows chat_blocked.
                synchronized(this) { pending[pending.indexOf(message)] = message.copy(sending = false) }
                publish()
                events.send(if (e.isConflict()) R.string.chat_blocked else R.string.error_send_comment)
            }
        }
    }

    /** A message that failed to send is sent again when tapped. */
    fun onMessageSelected(message: Message) {
        // Ignores messages still sending and server messages without the pending prefix.
        if (message.sending || !message.id.startsWith("pending:")) return
        synchronized(this) { pending -= message }
        // The resend gets a new pending id at the end of the list.
        send(message.text)
    }

    fun setReplyTo(message: Message?) {
        _replyTo.value = message
    }

    fun setSearchVisible(visible: Boolean) {
        _searchVisible.value = visible
        // Reopening keeps earlier results; only a missing or failed load reloads.
        if (visible && _gifLoadState.value !is GifLoadState.Success) loadGifs()
    }

    fun gifType() = gifType

    fun setSearchText(text: String) {
        searchText = text
        // Each text change starts a new search.
        loadGifs()
    }

    fun setGifType(type: GifType, searchText: String) {
        gifType = type
        this.searchText = searchText
        loadGifs()
    }

    private fun loadGifs() {
        // Cancels the previous search job before starting another.
        gifJob?.cancel()
        _gifLoadState.value = GifLoadState.Loading
        val type = gifType
        // Values are read now; blank text becomes null, so "  cat " gives "cat" and "   " gives
        // null.
        val query = searchText.trim().ifEmpty { null }
        gifJob = io {
            // A failure becomes GifLoadState.Error rather than reaching io's log.
            _gifLoadState.value = try {
                GifLoadState.Success(server.findGifs(language.getLanguage(), query, type).blockingGet())
            } catch (e: Exception) {
                GifLoadState.Error(e)
            }
        }
    }

    fun block() = action(R.string.user_blocked_success) {
        blocks.blockChat(token).blockingAwait()
    }

    /**
     * Clears the chat from the user's list and its messages from the screen; a reason reports the
     * other side, and block blocks it.
     */
    fun report(chatId: String, block: Boolean, reason: String) = action(R.string.chat_cleared) {
        // Steps stop at the first failure: a report only for a non-blank trimmed reason, then the
        // optional block, then channel removal. Local lists are emptied last.
        if (reason.isNotBlank()) {
            server.createQuaviren(language.getLanguage(), chatId, token, "chat", reason.trim(), "").blockingAwait()
        }
        if (block) blocks.blockChat(token).blockingAwait()
        chats.removeChannel(token).blockingAwait()
        synchronized(this) {
            history.clear()
            pending.clear()
        }
        publish()
    }

    fun sendInvite(text: String) = action(R.string.invite_sent) {
        server.createChatInvite(language.getLanguage(), token, text.trim()).blockingGet()
        // The joined refresh brings the invite into history before scrollToInvite asks the screen
        // to scroll.
        refresh().join()
        scrollToInvite.tryEmit(true)
    }

    fun onPause() {
        config.setCurrentChat(null)
    }

    fun onPostResume() {
        // Does nothing before init; otherwise restores the current chat and fetches what arrived
        // while paused.
        if (!this::token.isInitialized) return
        config.setCurrentChat(token)
        refresh()
    }

    override fun onCleared() {
        // Disposes both Rx subscriptions, leaves the chat (errors logged) and clears the current
        // chat.
        joined?.dispose()
        realtime?.dispose()
        chats.leaveChat().subscribe({}, Timber::e)
        config.setCurrentChat(null)
    }

    /**
     * Success sends the given resource, a 409 sends chat_blocked and other failures a generic
     * error; loading ends in every case.
     */
    private fun action(success: Int, work: suspend () -> Unit) {
        _loading.value = true
        io {
            try {
                work()
                events.send(success)
            } catch (e: Exception) {
                Timber.e(e)
                events.send(if (e.isConflict()) R.string.chat_blocked else R.string.error)
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * The job lives in viewModelScope; exceptions are logged and not rethrown, so a failed refresh
     * or page only shows in the log.
     */
    private fun io(work: suspend () -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        try {
            work()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * True for HTTP 409 from a RetrofitException thrown directly or wrapped one level as the
     * cause.
     */
    private fun Throwable.isConflict() = this is RetrofitException && code() == 409 ||
            cause is RetrofitException && (cause as RetrofitException).code() == 409

    private fun add(message: HistoricMessage) {
        // User "u1" at 5000 ms gives "u1:5000"; another message from u1 at the same millisecond
        // replaces it.
        history["${message.userId}:${message.created.time}"] = message
    }

    /**
     * Puts Loader first while paging, then history by created with a Header whenever the day
     * changes, then pending without headers. Two days give Header, msg, msg, Header, msg.
     */
    private fun publish() {
        val me = accounts.userId
        val items = ArrayList<ChatItem>()
        // The lock makes the list a consistent snapshot while IO coroutines write.
        synchronized(this) {
            if (pageLoading) items += Loader
            var day: Date? = null
            for (message in history.values.sortedBy { it.created }) {
                val start = startOfDay(message.created)
                if (start != day) {
                    items += Header(start)
                    day = start
                }
                items += item(message, me)
            }
            items += pending
        }
        _messages.value = items
    }

    private fun item(message: HistoricMessage, me: String?): ChatItem {
        // Row ids reuse the history key, so a row keeps its id across publishes.
        val id = "${message.userId}:${message.created.time}"
        val mine = message.userId == me
        if (message.invite) return Invite(id, message.message, message.created, mine)
        var text = message.message
        var reply: ReplyItem? = null
        // The quote is the text between "> " and the first '\n', and the rest is the message. ">
        // Hi" alone has no line break and stays plain text.
        if (text.startsWith(QUOTE) && text.contains('\n')) {
            val quoted = text.substring(QUOTE.length, text.indexOf('\n'))
            text = text.substring(text.indexOf('\n') + 1)
            reply = replyItem(Message("$id:quote", "", quoted, message.created, false, gifOf(quoted)))
        }
        return Message(id, message.userId, text, message.created, mine, gifOf(text), reply)
    }

    /**
     * BlockedReply stands for a GIF and ReplyError carries the text otherwise.
     */
    private fun replyItem(message: Message) =
        ReplyItem(message, message.isMine, if (message.gif != null) BlockedReply else ReplyError(message.text))

    /**
     * Quotes only the first line, cut to 80 characters, so the quote never holds '\n' and item can
     * split it again.
     */
    private fun quote(message: Message) = message.text.lineSequence().first().take(QUOTE_LENGTH)

    private fun gifOf(text: String): GifData? {
        // The whole text must be the path: "/media/sticker/cat.gif" yields "cat" as GifData's
        // first field, while anything before or after yields null.
        val match = GIF_URL.matchEntire(text) ?: return null
        // STICKER only when group 1 equals GifType.STICKER.value; otherwise GIF.
        val type = if (match.groupValues[1] == GifType.STICKER.value) GifType.STICKER else GifType.GIF
        return GifData(match.groupValues[2], text, "", type)
    }

    /**
     * Midnight of the same day in the default time zone, so 14:35:12.250 becomes 00:00:00.000.
     */
    private fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    private companion object {
        /**
         * PAGE is the size loadMore compares a page against to set hasMore.
         */
        const val PAGE = 16
        const val QUOTE = "> "
        const val QUOTE_LENGTH = 80
        val GIF_URL = Regex("/media/(gif|sticker)/([^/]+)\\.gif")
    }
}
