package mapper

import user.User

object UserMapper {
    /** The author of an advice is already the app's user. */
    fun toUser(author: User): User = author
}
