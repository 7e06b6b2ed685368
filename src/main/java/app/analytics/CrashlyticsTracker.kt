/*
 * Sends analytics events to Crashlytics Answers through one shared Answers instance. Ratings and
 * searches use its built-in events and the other actions use custom events; no user details are
 * sent.
 */
package app.analytics

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.RatingEvent
import com.crashlytics.android.answers.SearchEvent
import app.model.Category
import app.model.User

class CrashlyticsTracker : AnalyticsTracker {

    private val answers = Answers.getInstance()

    override fun trackMoreApps() {
        answers.logCustom(CustomEvent("more_apps"))
    }

    override fun trackShareApp() {
        answers.logCustom(CustomEvent("share_app"))
    }

    override fun trackRating(button: String) {
        answers.logRating(RatingEvent().putContentName(button))
    }

    override fun trackCategory(category: Category) {
        // The category name and id go in as custom attributes under contentName and contentId, so
        // both appear on the one category_selected event.
        answers.logCustom(CustomEvent("category_selected")
                .putCustomAttribute("contentName", category.name)
                .putCustomAttribute("contentId", category.id))
    }

    override fun trackSearch(query: String) {
        answers.logSearch(SearchEvent().putQuery(query))
    }

    override fun trackUser(user: User) {

    }
}
