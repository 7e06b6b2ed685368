/*
 * Passes report, moderation and account-deletion requests straight to ServerRepository and keeps
 * no cache or change flags. Each call adds the language from LanguageStore, except loadReports,
 * which takes the language from its caller.
 */
package app.repository

import app.advice.ServerRepository
import app.model.DenounceHistory
import app.model.AdviceDetail
import app.model.Report
import app.model.Suggestions
import app.model.User
import app.prefs.LanguageStore
import io.reactivex.Completable
import io.reactivex.Single
import java.util.Date

class UserRepository(
    private val remoteSource: ServerRepository,
    private val languageSource: LanguageStore
) {
    fun report(
        user: User,
        topic: String?,
        type: String,
        cause: String,
        text: String
    ): Completable {
        // topic may be null; the other text fields are passed through unchanged.
        return remoteSource.createQuaviren(
            languageSource.getLanguage(), user.id, topic, type, cause, text
        )
    }

    fun loadReports(lang: String, unattended: Boolean): Single<List<Report>> {
        return remoteSource.findDenounces(
            lang, unattended
        )
    }

    fun getDenounceHistory(userId: String): Single<DenounceHistory> {
        return remoteSource.findDenouncesOfUser(languageSource.getLanguage(), userId)
    }

    fun getDenouncedUserInfo(userId: String): Single<Suggestions> {
        return remoteSource.findDenouncedUserInfo(languageSource.getLanguage(), userId)
    }

    fun loadDenouncedComments(userId: String, created: Date?): Single<List<AdviceDetail>> {
        // created may be null and is forwarded unchanged.
        return remoteSource.findDenouncedComments(languageSource.getLanguage(), userId, created)
    }

    fun deleteUserData(
        userId: String,
        keepMessages: Boolean,
        keepUser: Boolean
    ): Completable {
        return remoteSource.deleteUserData(
            languageSource.getLanguage(),
            userId,
            keepMessages,
            keepUser
        )
    }

    fun setUserBlocked(userId: String, blocked: Boolean): Completable {
        // Server only: unlike BlockRepository.block, this neither writes BlockCache nor raises
        // change flags, so BlockRepository.isBlocked does not reflect it.
        return remoteSource.setUserBlocked(languageSource.getLanguage(), userId, blocked)
    }
}
