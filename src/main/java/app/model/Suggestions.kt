/*
 * Profile info bundled with warning messages, related users and possible matches.
 */
package app.model

class Suggestions(
        val info: UserProfile,
        val warnings: List<ActorMessage>,
        val others: List<UserOther>,
        val possibleUsers: List<UserOther>)
