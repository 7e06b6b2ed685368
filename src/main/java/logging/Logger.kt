/*
 * Sends an error message string, without a throwable, to Timber's error level.
 */
package logging

import timber.log.Timber

object Logger {
    fun error(message: String) = Timber.e(message)
}
