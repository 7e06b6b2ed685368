/*
 * Drives one chat screen. openConversation stores the token and watches the realtime service's
 * state. Each Loading or Failure state restarts loadMessages with a live or a repository message
 * source, and Loading also joins the chat on the io scheduler. loadOlderMessages pages backwards
 * through lastMessageDate, and its first page sets historyAvailable, which decides whether the
 * live source replays history before events. Sending, retrying, deleting and blocking report back
 * through ConversationView, and most subscriptions go into disposables, which clear disposes after
 * resetting the current chat.
 */
package app.conversation

import com.landatro.ombroamigo.service.RealtimeService
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.cast
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import app.model.HistoricMessage
import app.model.LoaderItem
import app.model.Success
import app.model.MessageState
import app.model.NewMessage
import app.model.NotificationAction
import app.model.SealedBase
import app.model.SealedState
import presenter.BasePresenter
import app.repository.BlockRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import app.repository.NotificationManager
import app.repository.UserAccountManager
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

class ConversationPresenter(private val chatSource: ChatRepository,
                            private val blockSource: BlockRepository,
                            private val configSource: ConfigDataManager,
                            private val userSource: UserAccountManager,
                            private val realtimeService: RealtimeService,
                            private val notificationSource: NotificationManager) : BasePresenter<ConversationView>() {

    /**
     * Set by openConversation; any method reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var token: String
    /**
     * Created date of the last item of the latest older page; an empty page sets it back to null,
     * so the next loadOlderMessages call is treated as the first page again.
     */
    private var lastMessageDate: Date? = null

    /**
     * Becomes true once loadMessages displays a message, and gates markConversationRead.
     */
    private var messageShown = false
    /**
     * True once loadOlderMessages has received a page; it makes the live source replay
     * loadMessages(token) first and stops loadMessages from adding its own LoaderItem.
     */
    private var historyAvailable = false

    /**
     * Each stream is kept separately so a reload can dispose the previous one before replacing it.
     */
    private var historicSubscription: Disposable? = null
    private var stateSubscription: Disposable? = null

    /**
     * Emits Unit on the main thread on every tick of the 30-second interval started in init.
     */
    val timer = PublishSubject.create<Unit>()

    init {
        // Held in disposables, so the interval stops when clear runs.
        disposables += Observable.interval(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { timer.onNext(Unit) }
    }

    fun openConversation(conversation: String) {
        token = conversation
        configSource.setCurrentChat(conversation)

        // Disposing first keeps a single state stream when the user switches conversations.
        stateSubscription?.dispose()
        stateSubscription = realtimeService.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Loading starts realtime loading and joins the chat, Failure falls back to
                    // observeMessages, Idle only shows the spinner and Success (closed) does
                    // nothing.
                    when (it) {
                        SealedState.Idle -> value?.showLoading()
                        SealedState.Loading -> {
                            value?.hideLoading()
                            loadMessages(true)
                        }
                        SealedState.Failure -> {
                            value?.hideLoading()
                            loadMessages(false)
                        }
                        SealedState.Success -> Unit
                    }
                }
                .flatMapCompletable {
                    (if (it == SealedState.Loading) {
                        chatSource.joinChat(conversation)
                    } else {
                        Completable.complete()
                    }).subscribeOn(Schedulers.io())
                }
                .subscribe(NoOpCompletion, Consumer<Throwable> {
                    value?.showError(it)
                    value?.goBack()
                })
        // Also added to disposables so clear cancels it.
        disposables += stateSubscription!!
    }

    /**
     * The streams stay in disposables; openConversation must be called again to resume.
     */
    fun cancelSubscriptions() {
        stateSubscription?.dispose()
        historicSubscription?.dispose()
    }

    /**
     * Not added to disposables, so clear does not cancel it, and its errors are ignored.
     */
    fun leaveChat() {
        chatSource.leaveChat()
                .compose(RxUtils.completableSchedulers())
                .subscribe(NoOpAction, NoOpErrorHandler)
    }

    /**
     * With realtime, concatArray subscribes to live events only after the history load completes;
     * otherwise the repository's observeMessages stream for the token is used as is.
     */
    private fun buildMessageSource(realtime: Boolean): Observable<HistoricMessage> {
        if (realtime) {
            val historicSource = if (historyAvailable)
                chatSource.loadMessages(token).toObservable()
                        .flatMapIterable(IdentityHistoricMapper)
            else Observable.empty<HistoricMessage>()

            // Only Success events pass the filter; each is then unwrapped to its HistoricMessage.
            val realtimeSource = chatSource.observeEvents()
                    .filter(RealtimeEventFilter)
                    .cast<Success<HistoricMessage>>()
                    .map(MessageExtractor)

            return Observable.concatArray(historicSource, realtimeSource)
        } else {
            return chatSource.observeMessages(token)
        }
    }

    private fun loadMessages(realtime: Boolean) {
        // While no older page has loaded, a loader item stands in the list.
        if (!historyAvailable) value?.showMessage(LoaderItem())
        val currentUserId = userSource.userId

        // Each state change replaces the stream, so only one message source feeds the view.
        historicSubscription?.dispose()
        historicSubscription = buildMessageSource(realtime)
                .compose(RxUtils.observableSchedulers())
                .subscribe({ message ->
                    chatSource.setLastRead(token, message.created)

                    // The user's own live messages are skipped, because sendMessage has already
                    // shown a local copy of each one sent from here.
                    if (message.type == MessageState.HISTORIC || message.userId != currentUserId) {
                        // Read before showMessage, since adding the item can change the scroll
                        // position.
                        val atBottom = value?.isAtBottom() == true
                        // Enables markConversationRead.
                        messageShown = true
                        value?.showMessage(message, mergeWithLatest = true)
                        if (atBottom) {
                            value?.scrollToBottom()
                        } else {
                            value?.onNewMessages()
                        }
                    }
                }, {
                    value?.showError(it)
                    value?.goBack()
                })
        disposables += historicSubscription!!
    }

    //region More Messages
    private var hasOlderMessages = true

    /**
     * Loads the next batch of messages and also inserts the unread marker
     * in the appropriate place if the user has unread mssages.
     */
    fun loadOlderMessages() {
        // After a page of fewer than 16 items, further calls only hide the spinner.
        if (!hasOlderMessages) {
            value?.hideLoadingOlder()
            return
        }

        val lastReadDate = chatSource.getLastRead(token)
        value?.showLoadingOlder()
        // A null date means the first page, so history counts as unavailable until it arrives.
        if (lastMessageDate == null) historyAvailable = false

        disposables += chatSource.loadMessagesSince(token, lastMessageDate)
                .toObservable()
                .compose(RxUtils.observableSchedulers())
                .compose(RxUtils.retryWithDelay(3))
                .flatMapIterable {
                    value?.hideLoadingOlder()
                    // Only the first page clears the chat notification for this token.
                    if (lastMessageDate == null) notificationSource.removeAction(NotificationAction.CHAT, token)

                    historyAvailable = true
                    lastMessageDate = it.lastOrNull()?.created

                    // Example: if items 0 to 4 are newer than lastReadDate, indexOfLast gives 4
                    // and the marker goes at index 5. With no newer item the result is -1 + 1 = 0,
                    // and no marker is added.
                    val unreadPosition = it.indexOfLast { lastReadDate != null && it.created > lastReadDate } + 1

                    // A full page means older messages may still be available.
                    hasOlderMessages = it.size == 16

                    when {
                        it.isEmpty() -> it
                        else -> ArrayList<Any>(it).apply {
                            // The marker is added only between unread and read items; when every
                            // item on the page is newer, position equals size and none is added.
                            if (lastReadDate != null && unreadPosition > 0 && unreadPosition < it.size) {
                                add(unreadPosition, NewMessage(lastReadDate))
                            }

                            // Each non-empty page ends with a loader item, so the view has one to
                            // show for the next page.
                            add(LoaderItem())
                        }
                    }
                }
                .subscribe({
                    // Older messages also move the last-read date through setLastRead.
                    if (it is HistoricMessage) {
                        chatSource.setLastRead(token, it.created)
                        value?.showMessage(it)
                    } else if (it is NewMessage || it is LoaderItem) {
                        value?.showMessage(it)
                    }
                }, {
                    value?.hideLoadingOlder()
                    // The throwable itself is handed to showMessage as a list item.
                    value?.showMessage(it)
                    Timber.e(it)
                }, {
                    // Runs only on completion, never after an error.
                    value?.onHistoryLoaded()
                })
    }
    //endregion

    //region Message Sending
    /**
     * Sends a message on the open conversation and update it while sending.
     */
    fun sendMessage(text: String) {
        // A missing user id becomes an empty string, and the message is shown as SENDING before
        // any request.
        val message = HistoricMessage(userSource.userId ?: "", text, MessageState.SENDING, Date())
        value?.showMessage(message, mergeWithLatest = true)
        value?.scrollToBottom()
        sendPendingMessage(message)
    }

    /**
     * Sends a pending message, used both for sending new messages and retrying errored sent
     * messages.
     */
    private fun sendPendingMessage(message: HistoricMessage) {
        // Blank text is marked ERROR without a request, so retryMessage fails the same way.
        if (message.message.trim().isEmpty()) {
            message.type = MessageState.ERROR
            value?.updateMessage(message)
        } else {
            // The same message object is changed in place, and updateMessage refreshes it in the
            // view.
            disposables += chatSource.sendMessage(token, message.message)
                    .compose(RxUtils.completableSchedulers())
                    .subscribe({
                        message.type = MessageState.COMPLETED
                        value?.updateMessage(message)
                    }, {
                        // A 409 status leaves the screen instead of marking the message as failed.
                        if (it is RetrofitException && it.statusCode == 409) {
                            value?.showConflictError()
                            value?.goBack()
                        } else {
                            Timber.e(it)
                            message.type = MessageState.ERROR
                            value?.updateMessage(message)
                        }
                    })
        }
    }
    //endregion

    //region Actions
    /**
     * Deletes the open conversation.
     */
    fun deleteConversation() {
        disposables += chatSource.removeChannel(token)
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { value?.showProgressDialog() }
                .doFinally { value?.hideProgressDialog() }
                .subscribe({
                    value?.onConversationDeleted()
                    value?.goBack()
                }, { value?.showError(it) })
    }

    /**
     * Blocks the open conversation.
     */
    fun blockConversation() {
        disposables += blockSource.blockChat(token)
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { value?.showProgressDialog() }
                .doFinally { value?.hideProgressDialog() }
                .subscribe({
                    value?.onConversationBlocked()
                    value?.goBack()
                }, { value?.showError(it) })
    }
    //endregion

    //region Utilities
    /**
     * Tries to resend a messsage in the error state.
     */
    fun retryMessage(message: HistoricMessage) {
        // Only messages in ERROR are resent; a message still SENDING is ignored, which prevents a
        // second send.
        if (message.type == MessageState.ERROR) {
            message.type = MessageState.SENDING
            value?.updateMessage(message)
            sendPendingMessage(message)
        }
    }

    fun markConversationRead(message: HistoricMessage) {
        val current = userSource.getCurrentUser()
        // Requires a signed-in user, at least one displayed message, and a message from someone
        // else; the request is not added to disposables.
        if (current != null && messageShown && message.userId != current.id) {
            notificationSource.markConversationRead(token)
                    .compose(RxUtils.completableSchedulers())
                    .subscribe(NoOpCompleteAction, SilentErrorHandler)
        }
    }

    fun isConfigEnabled() = configSource.showAdsType3()

    //endregion

    override fun clear() {
        // The current chat is reset before the base class runs its own clear.
        configSource.setCurrentChat(null)
        super.clear()
    }

    /**
     * Empty callbacks, so completions and errors on these streams are ignored.
     */
    private object NoOpCompletion : Action {
        override fun run() {
            // NO OP
        }
    }

    private object NoOpCompleteAction : Action {
        override fun run() {
            // NO OP
        }
    }

    private object NoOpAction : Action {
        override fun run() {
            // NO OP
        }
    }


    private object NoOpErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // NO OP
        }
    }

    private object SilentErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // NO OP
        }
    }

    /**
     * Returns the list unchanged, so flatMapIterable emits each message separately.
     */
    private object IdentityHistoricMapper : Function<List<HistoricMessage>, List<HistoricMessage>> {
        override fun apply(messages: List<HistoricMessage>) = messages
    }

    private object RealtimeEventFilter : Predicate<SealedBase<HistoricMessage>> {
        /**
         * The check ignores the generic type, so the cast that follows relies on the stream
         * carrying only HistoricMessage payloads.
         */
        override fun test(event: SealedBase<HistoricMessage>) = event is Success<*>
    }

    private object MessageExtractor : Function<Success<HistoricMessage>, HistoricMessage> {
        override fun apply(event: Success<HistoricMessage>) = event.value
    }
}
