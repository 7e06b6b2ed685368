/*
 * Resolves the app language code. A stored "lang" value wins; otherwise the device locale is
 * matched against the offered languages, the match is saved, and "en" is the fallback. Which
 * languages are offered depends on whether the stored user is an admin.
 */
package app.prefs

import app.model.Language
import app.model.User
import com.landatro.ombroamigo.R
import java.util.Locale

class LanguageStore(private val prefs: PaperPreferences) {
    fun setLanguage(value: String) = prefs.put("lang", value)

    fun getLanguage(): String {
        // Example: with nothing stored and device language "pt", "pt".startsWith("test") and
        // "pt".startsWith("en") are false, so "pt" matches, is saved and is returned. A device
        // language of "de" matches nothing, so "en" is returned and nothing is stored.
        return prefs.get<String>("lang") ?: run {
            val defaultLanguage = Locale.getDefault().language

            getAvailableLanguages()
                .firstOrNull { defaultLanguage.startsWith(it.type) }
                ?.type
                ?.also { setLanguage(it) }
        } ?: "en"
    }

    fun getAvailableLanguages(): ArrayList<Language> {
        return ArrayList<Language>().apply {
            val user = prefs.get<User>("user")

            // The admin-only entry is added first, so getLanguage's prefix search checks it before
            // any other entry.
            if (user?.isAdmin == true) {
                add(
                    Language(
                        "test", R.drawable.ic_flag_br, "Teste"
                    )
                )
            }

            add(
                Language(
                    "en", R.drawable.ic_flag_en, "English"
                )
            )
            add(
                Language(
                    "pt", R.drawable.ic_flag_br, "Português Brasileiro"
                )
            )
            add(
                Language(
                    "es", R.drawable.ic_flag_es, "Español"
                )
            )
            add(
                Language(
                    "it", R.drawable.ic_flag_it, "Italiano"
                )
            )
            add(
                Language(
                    "hi", R.drawable.ic_flag_hi, "हिन्दी"
                )
            )
        }
    }
}
