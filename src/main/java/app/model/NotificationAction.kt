/*
 * Pairs each notification action with the string held in apiName.
 */
package app.model

enum class NotificationAction(val apiName: String) {
    ADVICE("advice"),
    CHAT("chat"),
    VOTE_COMMENT("votecomm"),
    WARNING("warning")
}
