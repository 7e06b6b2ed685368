/*
 * Pairs each advice-related server call with the current language from LanguageStore and keeps
 * local state in step with it. Follow state lives both on the server and in FollowCache. Follow
 * and unfollow update both, in that order, then flag ConfigDataManager. Creating an advice, or
 * commenting on one not yet followed, also follows it. Comment events come through RealtimeClient,
 * and join and exit messages are sent to it as text frames. Per-advice last-read dates kept in
 * PaperPreferences drive the new-comments query.
 */
package app.repository

import app.advice.ServerRepository
import app.model.Advice
import app.model.Comment
import app.model.PagedItem
import app.model.SealedBase
import app.prefs.FollowCache
import app.prefs.LanguageStore
import app.prefs.PaperPreferences
import app.realtime.RealtimeClient
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

class AdviceRepository constructor(private val remoteSource: ServerRepository,
                                   private val realtimeSource: RealtimeClient,
                                   private val languageSource: LanguageStore,
                                   private val ombroPref: PaperPreferences,
                                   private val followDataManager: FollowCache,
                                   private val configDataManager: ConfigDataManager) {

    fun fetchAdvices(categoryId: String?, text: String?, orderType: String?,
                     page: Int?, date: Date?): Single<List<Advice>> {
        // When recent_number is unset, 1 is sent to the server.
        var number: Int? = ombroPref.get<Int>("recent_number")
        if (number == null) {
            number = 1
        }

        return remoteSource.findAdvices(languageSource.getLanguage(), number, categoryId, text, orderType,
                page, date)
    }

    fun fetchAdvice(id: String): Single<Advice> {
        return remoteSource.findAdviceById(languageSource.getLanguage(), id);
    }

    /**
     * Emits comment events from the realtime connection as delivered; no filtering by advice
     * happens here.
     */
    fun observeComments(): Observable<SealedBase<Comment>> {
        return realtimeSource.observeMessages()
    }

    /**
     * The frame is "JOIN|" followed by a JSON object holding path "comment" and the advice id
     * under a second key.
     */
    fun joinAdviceChat(adviceId: String): Completable {
        val json = JSONObject()
        json.put("path", "comment")
        json.put("", adviceId)

        return realtimeSource.sendMessage("JOIN|" + json.toString())
    }

    /**
     * The exit frame carries only the path and no advice id.
     */
    fun exitAdviceChat(): Completable {
        val json = JSONObject()
        json.put("path", "comment")
        return realtimeSource.sendMessage("EXIT|" + json.toString())
    }

    /**
     * After the server creates the advice, the recent-change flag is set at once and the author
     * then follows it. The Single emits the created advice only after the follow completes, and it
     * fails if the follow fails.
     */
    fun createAdvice(categoryId: Int, text: String): Single<Advice> {
        return remoteSource.createAdvice(languageSource.getLanguage(), categoryId, text)
                .flatMap({
                    configDataManager.setRecentChange()
                    follow(it.id)
                            .toSingle { it }
                })
    }

    fun deleteAdvice(adviceId: String): Completable {
        return remoteSource.removeAdvice(languageSource.getLanguage(), adviceId)
                .doOnComplete({
                    configDataManager.setRecentChange()
                })
    }

    fun fetchComments(adviceId: String, created: Date?): Single<PagedItem<Comment>> {
        return remoteSource.findComments(languageSource.getLanguage(), adviceId, created);
    }

    /**
     * A null last-read date, for an advice never marked read, is passed to the server unchanged.
     */
    fun fetchNewComments(adviceId: String): Single<List<Comment>> {
        val created = getLastRead(adviceId)
        return remoteSource.findNewComments(languageSource.getLanguage(), adviceId, created)
    }

    /**
     * FollowCache is checked first. An error from that check fails the whole Single. When already
     * following, only the comment is posted.
     */
    fun createComment(adviceId: String, text: String, replyId: String? = null): Single<String> {
        return followDataManager.isFollowing(adviceId)
                .flatMap({ isFollow ->
                    if (isFollow) {
                        remoteSource.createComment(languageSource.getLanguage(), adviceId, text, replyId)
                    } else {
                        // Following the advice is best effort; the comment id is returned even if it fails
                        remoteSource.createComment(languageSource.getLanguage(), adviceId, text, replyId)
                                .flatMap({ commentId ->
                                        follow(adviceId)
                                        .toSingleDefault(commentId)
                                        .onErrorResumeNext { Single.just(commentId) }
                                })
                    }
                })
    }

    fun deleteComment(adviceId: String, commentId: String): Completable {
        return remoteSource.deleteComment(languageSource.getLanguage(), adviceId, commentId)
    }

    fun isFollowing(adviceId: String): Single<Boolean> {
        return followDataManager.isFollowing(adviceId)
    }

    /**
     * The server follow runs first, and FollowCache is updated only after it succeeds. concatArray
     * stops at the first error, so a server failure leaves the cache unchanged and
     * markFollowChanged uncalled.
     */
    fun follow(adviceId: String): Completable {
        return Completable.concatArray(remoteSource.followAdvice(languageSource.getLanguage(), adviceId),
                followDataManager.addFollow(adviceId))
                .doOnComplete({
                    configDataManager.markFollowChanged()
                })
    }

    /**
     * Same order and failure behaviour as follow: server first, then the cache, then the change
     * flag.
     */
    fun unfollow(adviceId: String): Completable {
        return Completable.concatArray(remoteSource.unfollowAdvice(languageSource.getLanguage(), adviceId),
                followDataManager.removeFollow(adviceId))
                .doOnComplete({
                    configDataManager.markFollowChanged()
                })
    }

    /**
     * follow_number defaults to 1. When FollowCache holds no follows, an empty list is emitted and
     * the server is never called.
     */
    fun fetchFollowedAdvices(page: Int?): Single<List<Advice>> {
        var number: Int? = ombroPref.get<Int>("follow_number")
        if (number == null) {
            number = 1
        }

        return followDataManager.loadFollows()
                .flatMap({
                    if (it.isEmpty())
                        Single.just(ArrayList<Advice>())
                    else
                        remoteSource.findFollowingAdvices(languageSource.getLanguage(), number, page)
                })
    }

    fun updateLastRead(adviceId: String, created: Date) {
        // Only move the last-read marker forward
        var previous = getLastRead(adviceId)
        // For example, a stored 10:00 with created at 09:59 keeps 10:00. Equal dates also skip the
        // write, and a missing entry is always written.
        if (previous == null || previous.compareTo(created) < 0) {
            ombroPref.put("advice:$adviceId", created)
        }
    }

    fun voteComment(adviceId: String, item: Comment): Completable {
        return remoteSource.voteComment(languageSource.getLanguage(), adviceId, item)
    }

    fun fetchPoll(adviceId: String): Single<model.Poll> {
        return remoteSource.findPoll(languageSource.getLanguage(), adviceId)
    }

    fun fetchStickers() = remoteSource.findStickers(languageSource.getLanguage())

    fun isShared(adviceId: String) = remoteSource.isShared(languageSource.getLanguage(), adviceId)

    fun setShared(adviceId: String, shared: Boolean) = remoteSource.setShared(languageSource.getLanguage(), adviceId, shared)

    fun votePoll(adviceId: String, option: Int): Completable {
        return remoteSource.votePoll(languageSource.getLanguage(), adviceId, option)
    }

    /**
     * The key is "advice:" plus the id, for example "advice:42", the same key updateLastRead
     * writes.
     */
    fun getLastRead(adviceId: String): Date? {
        return ombroPref.get<Date>("advice:$adviceId")
    }
}
