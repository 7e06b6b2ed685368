package model

/** An accepted chat in the older chat requests list. */
data class Chat(val token: String, val user: ChatUser)
