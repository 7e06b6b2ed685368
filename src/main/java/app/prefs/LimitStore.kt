/*
 * Keeps per-id LimitData, a date and a total, in a map loaded from the "limit" key. putLimit
 * writes through at once, while save persists changes that callers make to the map returned by
 * getLimits.
 */
package app.prefs

import app.model.LimitData
import java.util.Date

class LimitStore(private val prefs: PaperPreferences) {
    private val key = "limit"

    private val limits: HashMap<String, LimitData> = prefs.get(key) ?: HashMap()

    fun putLimit(id: String, date: Date, total: Int) {
        limits[id] = LimitData(date, total)

        prefs.put(key, limits)
    }

    fun getLimit(id: String): LimitData? {
        return limits[id]
    }

    fun getLimits(): HashMap<String, LimitData> {
        return limits
    }

    fun save() {
        prefs.put(key, limits)
    }
}
