/*
 * Passes profile and message calls to the server, with the language read from the store at each
 * call.
 */
package app.repository

import app.advice.ServerRepository
import app.prefs.LanguageStore

class WarningRepository(
    private val remoteSource: ServerRepository,
    private val languageSource: LanguageStore
) {
    /**
     * Both calls read the current language at call time.
     */
    fun getProfile(uid: String) = remoteSource.findWarning(languageSource.getLanguage(), uid)

    fun sendMessage(userId: String, message: String) = remoteSource.sendUserMessage(languageSource.getLanguage(), userId, message)
}
