/*
 * Drives the screen for a single advice post: it loads the post, pages its comments into the
 * view's list, and streams live comments once the first page arrives. Callers start with
 * loadAdvice, which runs showAdvice; that inserts the post and a load-more slot at position 1,
 * then calls loadComments for that slot. A successful first page starts subscribeRealtime, which
 * feeds observeComments. Sending a comment first passes local checks: text filtering, a cooldown
 * for links, and a per-advice comment window stored in ConfigDataManager. The window count goes up
 * before each send and is rolled back on failure. The remaining methods map taps and roles to view
 * options and run one-shot repository calls with loading indicators.
 */
package app.advice.presenter

import android.util.Patterns
import app.model.Advice
import app.model.Comment
import app.model.LoadMoreItem
import app.model.LoaderItem
import app.model.Success
import app.model.NotificationAction
import app.model.SealedState
import app.model.SendStatus
import app.model.User
import app.repository.AdviceRepository
import app.repository.BlockRepository
import app.repository.ChatRepository
import app.repository.ConfigDataManager
import app.repository.NotificationManager
import app.repository.TranslationRepository
import app.repository.UserAccountManager
import app.repository.UserRepository
import com.landatro.ombroamigo.service.RealtimeService
import com.landatro.ombroamigo.util.AdviceNotFoundException
import com.landatro.ombroamigo.util.RetrofitException
import com.landatro.ombroamigo.util.RxUtils
import com.landatro.ombroamigo.util.TextFilter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.cast
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import presenter.BasePresenter
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

class AdvicePresenter(private val adviceSource: AdviceRepository,
                      private val chatSource: ChatRepository,
                      private val configDataManager: ConfigDataManager,
                      private val quavirenSource: UserRepository,
                      private val blockSource: BlockRepository,
                      private val userSource: UserAccountManager,
                      private val translationSource: TranslationRepository,
                      private val realtimeService: RealtimeService,
                      private val notificationSource: NotificationManager) : BasePresenter<AdviceResultView>() {

    /**
     * Paging cursor holding the creation date of the oldest comment shown so far. A null value
     * means the next fetch is the first page, and showAdvice resets it to null for each advice.
     */
    private var lastCommentDate: Date? = null
    /**
     * Stays false until observeComments delivers a live comment; markAdviceRead does nothing
     * before that.
     */
    private var commentsLoaded = false
    /**
     * Set by subscribeRealtime and cleared by stopObserving, so a later first-page load knows
     * whether it must start the live stream again.
     */
    private var realtimeActive = false
    /**
     * Read when mergeCommentSources builds its stream. It is true only after a comment page has
     * loaded, and reset to false when paging restarts from the first page.
     */
    private var fetchNewComments = false
    private var commentsDisposable: Disposable? = null
    private var realtimeDisposable: Disposable? = null

    /**
     * Emits on the main thread every REFRESH_INTERVAL seconds from the timer started in init; the
     * presenter itself only produces events here.
     */
    val refreshSubject = PublishSubject.create<Unit>()

    init {
        // The interval is added to the inherited disposables, so it runs for the presenter's whole
        // life and not per advice.
        Observable.interval(REFRESH_INTERVAL, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refreshSubject.onNext(Unit) }
                .addTo(disposables)
    }

    fun loadAdvice(adviceId: String?, advice: Advice?) {
        // A ready Advice object wins over an id, so no network call is made when the caller
        // already has the post.
        if (advice != null) {
            showAdvice(advice)
        } else if (adviceId != null) {
            fetchAdviceById(adviceId)
        } else {
            view?.showError(UnsupportedOperationException("Advice and Id null"))
            view?.goBack()
        }
    }

    private fun fetchAdviceById(adviceId: String) {
        // The fetch goes through RxUtils.retryWithDelay with RETRY_DELAY_SECONDS before any error
        // reaches the handler below. Loading is shown on subscribe and hidden in doFinally on both
        // success and error.
        adviceSource.fetchAdvice(adviceId)
                .toObservable()
                .compose(RxUtils.observableSchedulers())
                .compose(RxUtils.retryWithDelay(RETRY_DELAY_SECONDS))
                .doOnSubscribe { view?.showLoading() }
                .doFinally {
                    view?.hideLoading()
                }
                .subscribe({ showAdvice(it) },
                        {
                            // An advice that does not exist goes to showNotFound instead of the
                            // error display. Both paths offer a retry.
                            if (it is AdviceNotFoundException) {
                                view?.showNotFound()
                            } else {
                                view?.showError(it)
                            }
                            view?.goBack()
                        })
                .addTo(disposables)
    }

    private fun showAdvice(advice: Advice) {
        // Clears any pending notification for this advice first, since opening the post means it
        // has been seen.
        notificationSource.removeAction(NotificationAction.ADVICE, advice.id)
        view?.onAdviceLoaded(advice)
        // The load-more item at index 1 is the placeholder that loadComments replaces, which is
        // why the call below passes position 1.
        view?.insertItems(mutableListOf(advice, LoadMoreItem()))
        lastCommentDate = null
        checkFollowStatus(advice)
        loadComments(advice, 1, true)
    }

    // #### VALIDATIONS ####

    // A link may only be posted once the link limit window has passed and the comment limit is not reached
    private fun isCooldownExpired(advice: Advice): Boolean {
        // With no link ever posted there is no link cooldown, but the per-advice comment limit is
        // checked only on the path below.
        val linkDate = configDataManager.lastLink ?: return true

        val adviceLimitLinkDate = Calendar.getInstance()
        adviceLimitLinkDate.time = linkDate
        adviceLimitLinkDate.add(Calendar.MINUTE, configDataManager.linkLimitMinute)

        // Example with linkLimitMinute 15 and a last link at 12:00: the window ends at 12:15, so
        // at 12:10 this returns false and at 12:20 it returns true, unless the comment limit is
        // also reached.
        return adviceLimitLinkDate.time < Date() && !hasReachedAdviceLimit(advice)
    }

    private fun hasReachedAdviceLimit(advice: Advice): Boolean {
        // A missing record means no comments were counted yet, so the limit cannot be reached.
        val record = configDataManager.getLimitRecord(advice.id) ?: return false
        val limitDate = record.first
        val limitCount = record.second

        val adviceLimitDate = Calendar.getInstance()
        adviceLimitDate.time = limitDate
        adviceLimitDate.add(Calendar.MINUTE, configDataManager.commentLimitMinute)

        // The limit applies only while the window is still open. Example with commentLimitMinute
        // 10, commentLimitNumber 5 and a record of (12:00, 5): at 12:05 this returns true, and at
        // 12:11 it returns false.
        return (adviceLimitDate.time >= Date() && limitCount >= configDataManager.commentLimitNumber)
    }

    private fun canSendComment(advice: Advice, message: String): Boolean {
        val user = userSource.getCurrentUser()
        // Admins skip every check below only while content checking is switched off in the config.
        if (user != null && user.isAdmin && !configDataManager.isCommentCheckContent()) {
            return true
        }
        // Checks run in order and only the first failing one shows its error. The link cooldown is
        // checked only when the text contains a URL.
        if (!TextFilter.isClean(message)) {
            view?.showInvalidText()
        } else if (Patterns.WEB_URL.matcher(message).find() && !isCooldownExpired(advice)) {
            view?.showLinkLimitError()
        } else if (hasReachedAdviceLimit(advice)) {
            view?.showCommentLimitError()
        } else {
            return true
        }
        return false
    }

    private fun updateAdviceCount(advice: Advice, message: String, amount: Int) {
        // Any URL in the text restarts the link cooldown. This also happens when the method runs
        // with a negative amount.
        if (Patterns.WEB_URL.matcher(message).find()) {
            configDataManager.lastLink = Date()
        }

        val record = configDataManager.getLimitRecord(advice.id) ?: Pair<Date?, Int>(null, 0)
        var limitDate = record.first
        var limitCount = record.second

        // A record without a start date opens a new window at the current time with the adjusted
        // count.
        if (limitDate == null) {
            configDataManager.saveLimitRecord(advice.id, Date(), limitCount + amount)
            return
        }

        val adviceLimitDate = Calendar.getInstance()
        adviceLimitDate.time = limitDate
        adviceLimitDate.add(Calendar.MINUTE, configDataManager.commentLimitMinute)

        // Example with a 10-minute window and a record of (12:00, 3). At 12:04 an amount of 1
        // saves (12:00, 4) and keeps the original start. At 12:15 the window has expired, so it
        // saves (12:15, 1) and the count starts over.
        if (adviceLimitDate.time > Date()) {
            configDataManager.saveLimitRecord(advice.id, limitDate, limitCount + amount)
        } else {
            configDataManager.saveLimitRecord(advice.id, Date(), amount)
        }
    }

    fun sendComment(advice: Advice, text: String) {
        val user = userSource.getCurrentUser()
        if (user == null) {
            // A missing user sends the view to login before any check, so limits are never counted
            // for guests.
            view?.showLogin()
            return
        }
        if (!canSendComment(advice, text)) {
            return
        }

        // A random local id and SENDING status let the comment appear at once. postComment swaps
        // in the server id when the request succeeds.
        val comment = Comment(
                id = UUID.randomUUID().toString(),
                user = user,
                message = text,
                isOwner = user.id == advice.user.id,
                isMy = true,
                type = SendStatus.SENDING,
                created = Date()
        )

        view?.insertItems(mutableListOf(comment))
        view?.scrollToEnd()
        // The comment field is cleared before the request finishes. On failure the text is kept
        // only in the ERROR-state comment, which can be resent by tapping it.
        view?.clearCommentField()

        postComment(advice, comment)
    }

    private fun resendComment(advice: Advice, comment: Comment) {
        comment.type = SendStatus.SENDING
        view?.refreshComment(comment)
        postComment(advice, comment)
    }

    private fun postComment(advice: Advice, comment: Comment) {
        val message = comment.message
        // The window count is raised before the request and lowered by the error handler, so a
        // failed send does not use up the limit.
        updateAdviceCount(advice, message, 1)
        adviceSource.createComment(advice.id, message)
                .compose(RxUtils.singleSchedulers())
                .subscribe({
                    comment.id = it
                    comment.type = SendStatus.COMPLETED
                    view?.refreshComment(comment)
                },
                        {
                            updateAdviceCount(advice, message, -1)
                            // A 404 means the advice is gone, so the screen closes. A 406 means
                            // the server rejected the text. Other errors are logged and leave the
                            // comment in ERROR state.
                            if (it is RetrofitException && it.code == 404) {
                                view?.showNotFound()
                                view?.goBack()
                            } else if (it is RetrofitException && it.code == 403) {
                                view?.showAccountBlocked()
                            } else if (it is RetrofitException && it.code == 406) {
                                view?.showInvalidText()
                                comment.type = SendStatus.ERROR
                                view?.refreshComment(comment)
                            } else {
                                Timber.e(it)
                                comment.type = SendStatus.ERROR
                                view?.refreshComment(comment)
                            }
                        })
                .addTo(disposables)
    }

    private fun copyCommentFields(source: Comment, target: Comment) {
        // Restores vote fields from the earlier snapshot and refreshes it only while a view is
        // attached; with no view, target is left unchanged.
        view?.let {
            target.voteUp = source.voteUp
            target.voteDown = source.voteDown
            target.myVote = source.myVote
            it.refreshComment(target)
        }
    }

    /**
     * The view has already applied the new vote to comment. oldComment holds the previous counts,
     * and they are copied back when the user is not logged in or the request fails.
     */
    fun voteComment(advice: Advice, oldComment: Comment, comment: Comment) {
        val user = userSource.getCurrentUser()
        if (user == null) {
            copyCommentFields(oldComment, comment)
            view?.showLogin()
            return
        }

        adviceSource.voteComment(advice.id, comment)
                .compose(RxUtils.completableSchedulers())
                .subscribe({}, { copyCommentFields(oldComment, comment) })
    }

    fun toggleFollow(advice: Advice, isFollowing: Boolean) {
        val userId = userSource.userId
        if (userId.isNullOrEmpty()) {
            view?.showLogin()
            return
        }

        followOrUnfollow(advice, isFollowing)
                .compose(RxUtils.singleSchedulers())
                .subscribe({ view?.showFollowState(it, true) },
                        { view?.showError(it) })
                .addTo(disposables)
    }

    /**
     * The Single emits the new follow state: false after unfollowing and true after following.
     * toggleFollow passes this state to showFollowState.
     */
    private fun followOrUnfollow(advice: Advice, isFollowing: Boolean): Single<Boolean> {
        return if (isFollowing) {
            adviceSource.unfollow(advice.id).toSingleDefault(false)
        } else {
            adviceSource.follow(advice.id).toSingleDefault(true)
        }
    }

    /**
     * The false flag passed to showFollowState tells the view this is the initial state and not a
     * user toggle.
     */
    fun checkFollowStatus(advice: Advice) {
        adviceSource.isFollowing(advice.id)
                .compose(RxUtils.singleSchedulers())
                .subscribe({ view?.showFollowState(it, false) },
                        { Timber.e(it) })
                .addTo(disposables)
    }

    fun subscribeRealtime(advice: Advice) {
        if (!configDataManager.isAdviceRealtime()) return

        realtimeActive = true
        // Any earlier state stream is disposed first, so calling this again does not join the chat
        // twice.
        realtimeDisposable?.dispose()
        realtimeDisposable = realtimeService.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Each Loading state from the realtime service restarts comment observation
                    // and joins the advice chat on the io scheduler. Other states complete without
                    // doing anything.
                    if (it == SealedState.Loading) {
                        observeComments(advice)
                    }
                }
                .flatMapCompletable {
                    when (it) {
                        SealedState.Loading -> adviceSource.joinAdviceChat(advice.id)
                        else -> Completable.complete()
                    }.subscribeOn(Schedulers.io())
                }
                .subscribe({}, { Timber.e(it) })
        realtimeDisposable!!.addTo(disposables)
    }

    fun stopObserving() {
        realtimeActive = false
        commentsDisposable?.dispose()
        realtimeDisposable?.dispose()
    }

    private fun mergeCommentSources(advice: Advice): Observable<Comment> {
        // concatArray subscribes to the realtime stream only after this fetch completes, so missed
        // comments come before live ones. Only Success values from the realtime stream are passed
        // on.
        val fetch: Observable<Comment> = if (fetchNewComments) {
            adviceSource.fetchNewComments(advice.id).toObservable().flatMapIterable { it }
        } else {
            Observable.empty()
        }
        val realtime = adviceSource.observeComments()
                .filter { it is Success<*> }
                .cast<Success<Comment>>()
                .map { it.value }

        return Observable.concatArray(fetch, realtime)
    }

    private fun observeComments(advice: Advice) {
        val user = userSource.getCurrentUser()
        commentsDisposable?.dispose()
        commentsDisposable = mergeCommentSources(advice)
                .filter { comment -> comment.user.id != user?.id }
                .filter { comment -> !blockSource.isBlocked(comment.user) }
                .doOnNext { adviceSource.updateLastRead(advice.id, it.created) }
                .compose(RxUtils.observableSchedulers())
                .subscribe({ comment ->
                    comment.isOwner = comment.user.id == advice.user.id
                    // Set only by realtime comments, which markAdviceRead requires before it
                    // acts.
                    commentsLoaded = true
                    view?.showScrollButton()
                    view?.insertItems(listOf(comment))
                }, { Timber.e(it) })
        commentsDisposable!!.addTo(disposables)
    }

    // #### SCREEN ACTIONS ####

    fun handleCommentTap(advice: Advice, comment: Comment) {
        // Checks run in order: a hidden comment is revealed first, then a failed send is retried.
        // Only after that are options picked by role, with admin options taking priority over
        // own-comment options.
        if (comment.isHidden) {
            comment.isHidden = false
            view?.refreshComment(comment)
        } else if (comment.type == SendStatus.ERROR) {
            resendComment(advice, comment)
        } else {
            val currentUser = userSource.getCurrentUser()
            if (currentUser != null && currentUser.isAdmin) {
                view?.showAdminCommentOptions(comment)
            } else if (comment.user.id == userSource.userId) {
                view?.showOwnCommentOptions(comment)
            } else {
                view?.showOtherCommentOptions(comment)
            }
        }
    }

    fun onAdviceTapped(advice: Advice) {
        val currentUser = userSource.getCurrentUser()
        // Admins always get admin options and other users get user options. The author of the
        // post, if not an admin, gets no options at all.
        when {
            (currentUser != null && currentUser.isAdmin) -> {
                view?.showAdminOptions()
            }
            (advice.user.id != userSource.userId) -> {
                view?.showUserOptions()
            }
        }
    }

    fun deleteAdvice(advice: Advice) {
        adviceSource.deleteAdvice(advice.id)
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe({ view?.finishDeleted() }, { view?.showError(it) })
                .addTo(disposables)
    }

    fun canDeleteAdvice(advice: Advice?): Boolean {
        // Only the author of the advice or an admin may delete it; a null advice can never be
        // deleted.
        when {
            (advice == null) -> {
                return false
            }
            (advice.user.id != userSource.userId) -> {
                val currentUser = userSource.getCurrentUser()
                if (currentUser == null || !currentUser.isAdmin) {
                    return false
                }
            }
        }
        return true
    }

    fun isAdviceFromOthers(advice: Advice?): Boolean {
        // True only when the advice belongs to someone else who is not an admin; posts by admins
        // never count as from others.
        return when {
            (advice == null) -> false
            (advice.user.id != userSource.userId && !advice.user.isAdmin) -> true
            else -> false
        }
    }

    fun isCommentingEnabled(): Boolean {
        // Whether commenting is enabled is decided by this config flag.
        return configDataManager.showAdsType2()
    }

    fun deleteComment(advice: Advice, comment: Comment) {
        adviceSource.deleteComment(advice.id, comment.id)
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe({ view?.removeDeletedComment(comment) }, { view?.showError(it) })
                .addTo(disposables)
    }

    fun blockUser(advice: Advice, user: User) {
        blockSource.block(user)
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe({ view?.onUserBlocked(user)
                    // Blocking the author of the advice also leaves the screen; blocking a
                    // commenter keeps it open.
                    if (advice.user.id == user.id)
                        view?.goBack()
                },
                        { view?.showError(it) })
                .addTo(disposables)
    }

    fun onQuavirenRequested(user: User, type: String, text: String) {
        // These actions only need a user id; they do not need a full user object.
        if (userSource.userId == null) {
            view?.showLogin()
            return
        }
        view?.showQuavirenForm(user, type, text)
    }

    fun quavirenUser(user: User, url: String?, type: String, cause: String, text: String) {
        quavirenSource.report(user, url, type, cause, text)
                .compose(RxUtils.completableSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe({ view?.showQuavirenSent() }, { view?.showError(it) })
                .addTo(disposables)
    }

    fun onBlockRequested(user: User) {
        if (userSource.userId == null) {
            view?.showLogin()
            return
        }
        view?.askBlockUser(user)
    }

    fun createChat(user: User) {
        if (userSource.userId == null) {
            view?.showLogin()
            return
        }
        chatSource.fetchToken(user.id)
                .compose(RxUtils.singleSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe({ view?.startChat(user, it) },
                        {
                            // A 409 from chat creation goes to showChatRefused instead of an error.
                            if (it is RetrofitException && it.code == 409) {
                                // A 409 from chat creation goes to showChatRefused instead of the
                                // generic error.
                                view?.showChatRefused()
                            } else {
                                view?.showError(it)
                            }
                        })
                .addTo(disposables)
    }

    fun markAdviceRead(advice: Advice, comment: Comment) {
        val currentUser = userSource.getCurrentUser()
        // Runs only after a live comment has arrived and only for comments from other users.
        // Errors from the notification call are ignored.
        if (currentUser != null && commentsLoaded && comment.user.id != currentUser.id) {
            notificationSource.handleFollowAdvice(advice)
                    .compose(RxUtils.completableSchedulers())
                    .subscribe({}, { })
        }
    }

    fun leaveAdviceChat() {
        adviceSource.exitAdviceChat()
                .compose(RxUtils.completableSchedulers())
                .subscribe({}, { })
    }

    fun translateMessage(message: String) {
        translationSource.translate(message)
                .compose(RxUtils.singleSchedulers())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.hideLoading() }
                .subscribe({ view?.showMessage(it) },
                        { view?.showError(it) })
                .addTo(disposables)
    }

    fun loadComments(advice: Advice, position: Int, clearResults: Boolean = false) {
        // position is the slot of the load-more item that was tapped. It is replaced by a loader
        // while the page loads, and the loader is swapped for the results or for a new load-more
        // item.
        view?.removeItemAt(position)
        view?.insertItems(listOf(LoaderItem()), position)

        val hideBelow = configDataManager.commentDownHidden
        val currentUser = userSource.getCurrentUser()

        // Default fetchNewComments value
        if (lastCommentDate == null) {
            fetchNewComments = false
        }

        adviceSource.fetchComments(advice.id, lastCommentDate)
                .doOnSuccess { page ->
                    val lastComment = page.items.firstOrNull()
                    if (lastComment != null && lastCommentDate == null) {
                        // On the first page, the first item is used as the newest comment to set
                        // the last-read marker.
                        adviceSource.updateLastRead(advice.id, lastComment.created)
                    }
                }
                .toObservable()
                .compose(RxUtils.observableSchedulers())
                .compose(RxUtils.retryWithDelay(RETRY_DELAY_SECONDS))
                .subscribe({ page ->
                    val hasNext = page.hasNext
                    val comments = page.itemList
                    view?.removeItemAt(position)

                    // Items are reversed so the oldest comment is on top. The first item after
                    // reversal is therefore the oldest and becomes the cursor for the next page.
                    val adapterItems = comments.reversed()

                    for (comment in adapterItems) {
                        comment.isOwner = comment.user.id == advice.user.id
                        comment.isMy = comment.user.id == currentUser?.id
                        // Example with hideBelow 5: 7 down and 1 up gives 6, so the comment is
                        // hidden; 5 down and 1 up gives 4, so it stays visible.
                        comment.isHidden = comment.voteDown - comment.voteUp >= hideBelow
                    }

                    view?.let {
                        val results: MutableList<Any> = mutableListOf()
                        // A further load-more item is placed above this page, so older pages open
                        // upward from the same position.
                        if (hasNext) {
                            lastCommentDate = adapterItems.first().created
                            results.add(LoadMoreItem())
                        }
                        results.addAll(adapterItems)

                        it.insertItems(results, position)
                    }
                    // Only the first-page load starts the live stream, and only if it is not
                    // already running.
                    if (clearResults && !realtimeActive)
                        subscribeRealtime(advice)

                    fetchNewComments = true
                }, {
                    // On error, the loader is swapped back for a load-more item at the same
                    // position, so the user can tap it to retry.
                    view?.removeItemAt(position)
                    view?.showError(it)
                    view?.insertItems(mutableListOf(LoadMoreItem()), position)
                })
                .addTo(disposables)
    }

    companion object {
        /**
         * REFRESH_INTERVAL is in seconds for the refresh timer. RETRY_DELAY_SECONDS is passed to
         * RxUtils.retryWithDelay for the advice and comment fetches.
         */
        private const val REFRESH_INTERVAL = 30L
        private const val RETRY_DELAY_SECONDS = 2
    }
}
