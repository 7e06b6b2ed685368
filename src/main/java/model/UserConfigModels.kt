package model

/** Who may send the user chat requests; key is the server's value. */
enum class ChatType(val key: String) {
    OPEN("open"), PERMISSION("permission"), BLOCKED("blocked");

    companion object {
        fun of(key: String?) = values().firstOrNull { it.key == key } ?: OPEN
    }
}

/** How much of the profile others see; key is the server's value. */
enum class ProfileType(val key: String) {
    COMPLETE("complete"), REDUCED("reduced");

    companion object {
        fun of(key: String?) = values().firstOrNull { it.key == key } ?: COMPLETE
    }
}

/** The notification flags kept on the device and whether the profile is hidden (server). */
data class UserConfig(
    private val notifyMessages: Boolean,
    private val notifyComments: Boolean,
    private val notifySound: Boolean,
    private val notifyVibration: Boolean,
    private val profileHidden: Boolean
) {
    fun notifyMessages() = notifyMessages
    fun notifyComments() = notifyComments
    /** Reactions are notified with the comments of the user's advices. */
    fun notifyReactions() = notifyComments
    fun notifySound() = notifySound
    fun notifyVibration() = notifyVibration
    fun profileHidden() = profileHidden
}
