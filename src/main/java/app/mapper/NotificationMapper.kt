/*
 * Builds Report models from QuavirenDto payloads, pairing a non-admin User with the cause, the
 * distinct and raw totals, and the update time.
 */
package app.mapper

import app.model.Report
import app.model.User
import app.payload.QuavirenDto

object NotificationMapper {

	fun toReports(payloads: List<QuavirenDto>): List<Report> {
		return payloads.map(::toReport)
	}

	fun toReport(payload: QuavirenDto): Report {
		val user = User(payload.userId, payload.userName, payload.userSex, payload.userType, false)
		return Report(user, payload.cause, payload.totalDistinct, payload.total, payload.updated)
	}
}
