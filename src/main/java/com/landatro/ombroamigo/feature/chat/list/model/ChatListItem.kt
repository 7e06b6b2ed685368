package com.landatro.ombroamigo.feature.chat.list.model

import com.landatro.ombroamigo.feature.common.model.UserUiModel

/** A row of the chat requests list: the header or one request. */
interface ChatListItem

/** The list's header, with how many requests wait; its button denies them all. */
data class ChatHeaderUiModel(private val title: String) : ChatListItem {
    fun title() = title
}

/** A chat someone started with the user, waiting to be accepted or denied. */
data class ChatRequestUiModel(val user: UserUiModel, val message: String?, val token: String) : ChatListItem
