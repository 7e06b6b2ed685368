/*
 * Declares an exception type carrying no message or fields.
 */
package com.landatro.ombroamigo.util

class ErrorServerException : Exception()
