/*
 * Provides Rx transformers: one per stream type that subscribes on the IO scheduler and delivers
 * on the Android main thread, and an Observable retry transformer that waits longer after each
 * failure and finally maps connection failures to NetworkException.
 */
package com.landatro.ombroamigo.util

import rxutil.zipWithPair
import io.reactivex.CompletableTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

object RxUtils {

    fun <T> observableSchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> {
            it.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> singleSchedulers(): SingleTransformer<T, T> {
        return SingleTransformer<T, T> {
            it.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun completableSchedulers(): CompletableTransformer {
        return CompletableTransformer {
            it.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T> retryWithDelay(attempts: Int): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> { observable ->
            observable.retryWhen { errors ->
                val attemptNumbers: Observable<Int> = Observable.range(1, attempts + 1)
                // Zip pairs error n with attempt number n, so the count grows with each failure.
                errors.zipWithPair(attemptNumbers).flatMap { pair ->
                    if (pair.second < attempts && pair.first !is InvalidRealtimeException) {
                        Observable.timer(pair.second * 200L, TimeUnit.MILLISECONDS)
                    } else {
                        // An error from the handler ends retrying and goes downstream; the cast
                        // only fixes the element type.
                        Observable.error<Long>(pair.first).cast(Long::class.java)
                    }
                }
            }.onErrorResumeNext(Function<Throwable, ObservableSource<T>> { e ->
                if (isNetworkError(e)) {
                    Observable.error<T>(NetworkException())
                } else {
                    Observable.error<T>(e)
                }
            })
        }
    }

    private fun isNetworkError(e: Throwable): Boolean {

        // Besides the three connection exceptions, an IOException whose message is exactly
        // "Canceled" counts as a network error.
        return when (e) {
            is UnknownHostException, is SocketTimeoutException, is ConnectException -> true
            is IOException -> e.message?.contentEquals("Canceled") ?: false
            else -> false
        }
    }
}
