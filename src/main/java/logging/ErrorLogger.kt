package logging

import timber.log.Timber

/**
 * Sends errors and trace lines to Timber (the planted trees decide where they go).
 */
object ErrorLogger {

    fun log(throwable: Throwable) {
        Timber.e(throwable)
    }

    fun log(message: String) {
        Timber.d(message)
    }

    fun logError(throwable: Throwable) {
        Timber.e(throwable)
    }

    fun error(throwable: Throwable) {
        Timber.e(throwable)
    }
}
