package com.landatro.ombroamigo.feature.chat.requests

sealed class ChatRequestsEvent {
    /** Accepted or denied. */
    object Success : ChatRequestsEvent()
    /** The server refused (the request is gone, or the chat is blocked). */
    object Failure : ChatRequestsEvent()
    /** Denied and the user blocked. */
    object Blocked : ChatRequestsEvent()
    /** The user's own account is blocked. */
    object Punished : ChatRequestsEvent()
    data class Error(val throwable: Throwable) : ChatRequestsEvent()

    companion object {
        /** Which message an error gives: 403 is the punished account, other answers a refusal. */
        fun of(error: Throwable): ChatRequestsEvent = when (httpCode(error)) {
            403 -> Punished
            null -> Error(error)
            else -> Failure
        }

        fun httpCode(error: Throwable): Int? = when (error) {
            is com.landatro.ombroamigo.util.RetrofitException -> error.code
            is retrofit2.HttpException -> error.code()
            else -> null
        }
    }
}
