/*
 * Keeps notification ids in a list loaded from the "notifications" key and writes the full list
 * back synchronously after every add, remove or clear.
 */
package app.prefs

import io.reactivex.Single

class NotificationStore(private val prefs: PaperPreferences) {
    private val key = "notifications"
    private val notifications: ArrayList<String> = prefs.get(key) ?: ArrayList()

    fun addNotification(id: String) {
        notifications.add(id)

        prefs.put(key, notifications)
    }

    fun removeNotification(id: String) {
        notifications.remove(id)

        prefs.put(key, notifications)
    }

    fun getNotifications(): Single<List<String>> {
        // The Single wraps the live list itself, so changes made after this call are visible
        // through the emitted list.
        return Single.just<List<String>>(notifications)
    }

    fun clearNotifications() {
        notifications.clear()

        prefs.put(key, notifications)
    }
}
