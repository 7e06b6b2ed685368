/*
 * Sends analytics events to Firebase Analytics. Each event call builds a fresh Bundle of
 * parameters and logs a named event, while trackUser sets user properties and logs no event.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import app.model.Category
import app.model.User

class FirebaseTracker(context : Context) : AnalyticsTracker {

    private val firebase = FirebaseAnalytics.getInstance(context)

    override fun trackMoreApps() {
        val bundle = Bundle()
        firebase.logEvent("more_apps", bundle)
    }

    override fun trackShareApp() {
        val bundle = Bundle()
        firebase.logEvent("share_app", bundle)
    }

    override fun trackRating(button: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, button)
        firebase.logEvent("rating", bundle)
    }

    override fun trackCategory(category: Category) {
        val bundle = Bundle()
        // The id is sent in its string form, next to the name, under the standard item parameters.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, category.id.toString())
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, category.name)
        firebase.logEvent("category_selected", bundle)
    }

    override fun trackSearch(query: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query)
        firebase.logEvent("search", bundle)
    }

    override fun trackUser(user: User) {
        // A null age sets no age property in this call; sex is set whatever its value is.
        user.age?.let { firebase.setUserProperty("age", it.toString()) }
        firebase.setUserProperty("sex", user.sex)
        // The build name and code here are fixed strings and are not read from the installed
        // package.
        firebase.setUserProperty("make_version", "1.9.2")
        firebase.setUserProperty("make_version_code", 50.toString())
    }

}
