/*
 * Runtime exception that keeps the failed Retrofit Response; every code accessor returns its HTTP
 * status.
 */
package com.landatro.ombroamigo.util

import retrofit2.Response

class RetrofitException(message: String, private val response: Response<*>) : RuntimeException(message) {

    fun code(): Int {
        return response.code()
    }

    val code: Int
        get() = code()

    val statusCode: Int
        /**
         * JvmName stops this getter clashing with getStatusCode() on the JVM.
         */
        @JvmName("statusCodeValue") get() = code()

    fun statusCode(): Int = code()

    fun getStatusCode(): Int = code()
}
