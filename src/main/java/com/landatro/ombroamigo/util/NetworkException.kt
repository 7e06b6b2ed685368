/*
 * Exception that RxUtils.retryWithDelay emits in place of connection failures.
 */
package com.landatro.ombroamigo.util

class NetworkException : Exception()
