/*
 * Exception with a message; RxUtils.retryWithDelay stops retrying when it sees one.
 */
package com.landatro.ombroamigo.util

class InvalidRealtimeException(message: String) : Exception(message)
