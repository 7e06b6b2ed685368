package model

/** Something whose last read date the app keeps, by the id of what it is about. */
sealed class ReadTarget(val entityId: String)

/** An advice, read up to its last comment seen. */
class AdviceReadTarget(val postId: String) : ReadTarget(postId)

/** A chat, by its token. */
class ChatReadTarget(val token: String) : ReadTarget(token)
