package model

import java.io.Serializable

/** Who may send chat requests, as the newest settings screen names it. */
enum class ModeType(val key: String) {
    OPEN("open"), PERMISSION("permission"), BLOCKED("blocked");

    companion object {
        fun of(key: String?) = values().firstOrNull { it.key == key } ?: OPEN
    }
}

/** How much of the profile others see. */
enum class LevelType(val key: String) {
    COMPLETE("complete"), REDUCED("reduced");

    companion object {
        fun of(key: String?) = values().firstOrNull { it.key == key } ?: COMPLETE
    }
}

/** The user's settings kept on the server. */
data class RemoteConfig(
    val mainEnabled: Boolean,
    val secondary: Boolean,
    val preview: Boolean,
    val sound: Boolean,
    val vibrate: Boolean,
    val highlight: Boolean,
    val compact: Boolean,
    val mode: ModeType,
    val level: LevelType
)

/** One change to the remote config: only the values given are sent. */
data class ConfigUpdate(
    val mainEnabled: Boolean? = null,
    val secondary: Boolean? = null,
    val preview: Boolean? = null,
    val sound: Boolean? = null,
    val vibrate: Boolean? = null,
    val highlight: Boolean? = null,
    val compact: Boolean? = null,
    val mode: ModeType? = null,
    val level: LevelType? = null
)

/** How lists show, kept on the device. */
data class ConfigSettings(
    val showTitle: Boolean = true,
    val showTime: Boolean = true,
    val showCount: Boolean = true,
    val showIcon: Boolean = true,
    val sound: Boolean = true,
    val compact: Boolean = false
) : Serializable

/**
 * The user's data that can be deleted: the ones kept on the server are deleted there after a
 * confirmation; notifications are only cleared.
 */
enum class DeleteData(val key: String, val confirm: Boolean) {
    ADVICES("advices", true), COMMENTS("comments", true), CHATS("chats", true), NOTIFICATIONS("notifications", false)
}
