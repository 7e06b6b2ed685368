package logging

import timber.log.Timber

/**
 * Logger for classes that declare their own ErrorLogger: errors and debug lines to Timber.
 */
object AppLogger {

    fun log(throwable: Throwable) {
        Timber.e(throwable)
    }

    fun debug(message: String) {
        Timber.d(message)
    }
}
