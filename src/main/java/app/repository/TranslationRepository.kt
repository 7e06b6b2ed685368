/*
 * Translates text through the server repository, passing the current language from LanguageStore
 * with every request.
 */
package app.repository

import app.advice.ServerRepository
import app.prefs.LanguageStore
import io.reactivex.Single

class TranslationRepository(private val remoteSource: ServerRepository,
                            private val languageSource: LanguageStore) {

    fun translate(text: String): Single<String> {
        return remoteSource.translate(languageSource.getLanguage(), text)
    }
}
