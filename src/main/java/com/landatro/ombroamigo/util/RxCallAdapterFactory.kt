/*
 * Retrofit call adapter factory that delegates to RxJava2CallAdapterFactory and wraps each
 * Observable, Single or Completable it produces so that an HttpException becomes a
 * RetrofitException holding the URL, status and response. Other errors and other stream types pass
 * through unchanged. Instances are built only through create().
 */
package com.landatro.ombroamigo.util

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

class RxCallAdapterFactory private constructor() : CallAdapter.Factory() {

    private val rxAdapter = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        // The unchecked cast lets the wrapper hand a Call of its own type parameter to the
        // delegate.
        val callAdapter = rxAdapter.get(returnType, annotations, retrofit) as CallAdapter<Any, *>
        return ErrorMappingCallAdapter(retrofit, callAdapter)
    }

    private class ErrorMappingCallAdapter<R>(private val mRetrofit: Retrofit, private val mWrappedCallAdapter: CallAdapter<R, *>) : CallAdapter<R, Any> {
        /**
         * The delegate's response type is reused, so Retrofit converts bodies as if there were no
         * wrapper.
         */
        override fun responseType(): Type = mWrappedCallAdapter.responseType()

        /**
         * Errors are mapped downstream of the delegate's stream; types such as Flowable or Maybe
         * reach the else branch and keep their original errors.
         */
        override fun adapt(call: Call<R>): Any = mWrappedCallAdapter.adapt(call).let { result ->
            when (result) {
                is Observable<*> -> (result as Observable<Any>).onErrorResumeNext(
                        Function<Throwable, ObservableSource<Any>> { e -> Observable.error(e.mapError()) })
                is Single<*> -> (result as Single<Any>).onErrorResumeNext(
                        Function<Throwable, SingleSource<Any>> { e -> Single.error(e.mapError()) })
                is Completable -> result.onErrorResumeNext(
                        Function<Throwable, CompletableSource> { e -> Completable.error(e.mapError()) })
                else -> result
            }
        }

        /**
         * Message example: "<url> - 404 Not Found " followed by the errorBody's string form; any
         * non-HTTP error is returned as is.
         */
        private fun Throwable.mapError(): Throwable {
            when (this) {
                is HttpException -> {
                    val response = response()!!
                    return RetrofitException(response.raw().request().url().toString()
                            + " - " + response.code() + " " + response.message() + " " + response.errorBody()
                            , response)
                }
            }
            return this
        }
    }

    companion object {
        fun create(): CallAdapter.Factory = RxCallAdapterFactory()
    }
}
