/*
 * Copies a UserDto into a User field by field; isAdmin is true only when payload.isAdmin equals 1.
 */
package app.mapper

import app.model.User
import app.payload.UserDto

object PostMapper {
    fun map(payload: UserDto): User =
        User(
            id = payload.id,
            name = payload.name,
            sex = payload.sex,
            type = payload.type,
            isAdmin = payload.isAdmin == 1,
            age = payload.age
        )
}
