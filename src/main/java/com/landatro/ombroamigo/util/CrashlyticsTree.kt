/*
 * Timber tree that sends log calls at warning level and above to Crashlytics, setting priority,
 * tag and message as custom keys before reporting a throwable.
 */
package com.landatro.ombroamigo.util

import android.util.Log
import com.crashlytics.android.Crashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {

    private val keyPriority = "priority"
    private val keyTag = "tag"
    private val keyMessage = "message"

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Verbose, debug and info calls stop here, so they never reach Crashlytics.
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return
        }

        Crashlytics.setInt(keyPriority, priority)
        Crashlytics.setString(keyTag, tag)
        Crashlytics.setString(keyMessage, message)

        // Without a throwable, the message is wrapped in a new Exception so logException still
        // gets one.
        if (t == null) {
            Crashlytics.logException(Exception(message))
        } else {
            Crashlytics.logException(t)
        }
    }
}
