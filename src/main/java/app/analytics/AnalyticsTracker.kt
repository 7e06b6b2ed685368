/*
 * Declares the app events that an analytics backend receives, with one method for each kind of
 * event.
 */
package app.analytics

import app.model.Category
import app.model.User

interface AnalyticsTracker {

    fun trackMoreApps()

    fun trackShareApp()

    fun trackRating(button: String)

    fun trackCategory(category : Category)

    fun trackSearch(query: String)

    fun trackUser(user : User)
}
