/*
 * Declares an exception type with no message or extra state.
 */
package com.landatro.ombroamigo.util

class LostRealtimeException : Exception()
