/*
 * Turns advice payloads into Advice models, each with an embedded User built from the payload's
 * user fields.
 */
package app.mapper

import android.graphics.Color
import app.model.Advice
import app.model.User
import app.payload.AdviceDto

object AdviceMapper {

	fun toAdvices(payloads: List<AdviceDto>): List<Advice> {
		return payloads.map(::toAdvice)
	}

	fun toAdvice(payload: AdviceDto): Advice {
		val user = User(payload.userId, payload.userName, payload.userSex, payload.userType, payload.isAdmin == 1)
		// Color.parseColor throws on a bad color string, and that aborts the whole toAdvices list.
		return Advice(payload.id, user, payload.message, payload.category, Color.parseColor(payload.color), payload.created,
					  payload.comments)
	}
}
