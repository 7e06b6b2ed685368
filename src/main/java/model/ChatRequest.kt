package model

/** A user who asks to chat, with the first message (the older chat requests screen). */
data class ChatRequest(val user: ChatUser, val message: String?)

data class ChatUser(val id: String, val name: String)
