/*
 * Looks up, in the notification table of the OneSignal SQLite database, the Android notification
 * id for a collapse id whose notification is neither dismissed nor opened. If several rows match,
 * the first one the cursor returns is used.
 */
package com.landatro.ombroamigo.util

import android.content.Context
import android.database.Cursor
import com.onesignal.OneSignalDbHelper
import timber.log.Timber

object NotificationStore {

    private val TABLE_NAME = "notification"
    private val ANDROID_ID_COLUMN = "android_notification_id"
    private val COLLAPSE_ID_COLUMN = "collapse_id"
    private val OPENED_COLUMN = "opened"
    private val DISMISSED_COLUMN = "dismissed"

    fun findNotificationId(context: Context, collapseId: String): Int? {
        val dbHelper = OneSignalDbHelper.getInstance(context)
        var cursor: Cursor? = null
        var androidNotificationId: Int? = null
        try {
            // The collapse id is passed as a bound argument, not spliced into the SQL text.
            cursor = dbHelper.readableDatabase.query(
                    TABLE_NAME,
                    arrayOf(ANDROID_ID_COLUMN),
                    "$COLLAPSE_ID_COLUMN = ? AND " + DISMISSED_COLUMN + " = 0 AND " + OPENED_COLUMN + " = 0 ",
                    arrayOf(collapseId),
                    null,
                    null,
                    null)

            if (cursor != null && cursor!!.moveToFirst()) {
                androidNotificationId = cursor!!.getInt(cursor!!.getColumnIndex(ANDROID_ID_COLUMN))
            }
        } catch (t: Throwable) {
            Timber.e(t)

        } finally {
            // Runs on every path, so the cursor is closed whether the query succeeded or threw.
            if (cursor != null && !cursor!!.isClosed) {
                cursor!!.close()
            }

        }
        return androidNotificationId
    }
}
