/*
 * Turns a login payload into a LoginResult: a User with age and admin flag (isAdmin == 1), plus
 * token, status and following.
 */
package app.mapper

import app.model.LoginResult
import app.model.User
import app.payload.LoginDto

object PurchaseMapper {

	fun toLoginResult(payload: LoginDto): LoginResult {
		val user = User(payload.id, payload.name, payload.sex, payload.type, payload.isAdmin == 1, payload.age)
		return LoginResult(user, payload.token, payload.status, payload.following)
	}
}
