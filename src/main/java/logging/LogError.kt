/*
 * Lets any Throwable log itself to Timber at error level.
 */
package logging

import timber.log.Timber

fun Throwable.logError() = Timber.e(this)
