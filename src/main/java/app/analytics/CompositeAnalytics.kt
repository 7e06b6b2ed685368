/*
 * Sends every analytics call on to a fixed list that holds a Crashlytics tracker and then a
 * Firebase tracker, both built once from the given context. Each override calls the same method on
 * each tracker in list order.
 */
package app.analytics

import android.content.Context
import app.model.Category
import app.model.User

class CompositeAnalytics(context : Context) : AnalyticsTracker {
    private val trackers = ArrayList<AnalyticsTracker>()

    init {
        trackers.add(CrashlyticsTracker())
        trackers.add(FirebaseTracker(context))
    }

    override fun trackMoreApps() {
        trackers.forEach { it.trackMoreApps() }
    }

    override fun trackShareApp() {
        trackers.forEach { it.trackShareApp() }
    }

    override fun trackRating(button: String) {
        trackers.forEach { it.trackRating(button) }
    }

    override fun trackCategory(category: Category) {
        trackers.forEach { it.trackCategory(category) }
    }

    override fun trackSearch(query: String) {
        trackers.forEach { it.trackSearch(query) }
    }

    override fun trackUser(user: User) {
        trackers.forEach { it.trackUser(user) }
    }

    // Maps the clicked rate dialog button to a rating name; unknown buttons report an empty name
    fun trackRateChoice(clickType : Int){
        // For example, clickType -2 gives not_rate, which both trackers then receive as a rating
        // event.
        val name = when(clickType){
            -1 -> "rate"
            -2 -> "not_rate"
            -3 -> "later_rate"
            else -> ""
        }
        trackers.forEach { it.trackRating(name) }
    }

}
