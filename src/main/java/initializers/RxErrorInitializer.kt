/*
 * Installs a global RxJava error handler for errors that no subscriber can receive. The handler
 * unwraps UndeliverableException to its cause and drops IO and interruption errors. It passes
 * NullPointerException, IllegalArgumentException and IllegalStateException to the current thread's
 * uncaught-exception handler and logs everything else as a warning.
 */
package initializers

import android.app.Application
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import timber.log.Timber

class RxErrorInitializer :
    ApplicationInitializer {

    override fun initialize(application: Application) {
        RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }

    private object RxErrorHandler : Consumer<Throwable> {
        override fun accept(error: Throwable?) {
            var throwable = error
            // handle the cause of an undeliverable exception instead of the wrapper
            if (throwable is UndeliverableException && throwable.cause != null) {
                throwable = throwable.cause
            }

            // Example: an UndeliverableException wrapping an IOException becomes that IOException
            // here and is dropped without logging.
            when (throwable) {
                is IOException -> return
                is InterruptedException -> return
                is NullPointerException, is IllegalArgumentException -> {
                    Thread.currentThread().uncaughtExceptionHandler.uncaughtException(
                        Thread.currentThread(),
                        throwable
                    )
                    return
                }
            }
            // checks the original error, not the unwrapped cause
            if (error is IllegalStateException) {
                Thread.currentThread().uncaughtExceptionHandler.uncaughtException(
                    Thread.currentThread(),
                    throwable
                )
                return
            }
            // Any remaining error is only passed to Timber.w, not rethrown.
            Timber.w(throwable)
        }
    }
}
