package app.mapper

import app.model.HistoricMessage
import app.model.MessageState
import app.payload.UserRef
import java.util.Date

object HistoricMapper {

	/**
	 * State defaults to HISTORIC. Callers pass another state for other lists.
	 */
	fun toHistoricList(payloads: List<UserRef>, type: MessageState = MessageState.HISTORIC): List<HistoricMessage> {
		return payloads.map { toHistoric(it, type) }
	}

	fun toHistoric(payload: UserRef, type: MessageState): HistoricMessage {
		// userId and message fill the message's first two fields in that order.
		return HistoricMessage(payload.userId.orEmpty(), payload.message.orEmpty(), type, payload.date ?: Date(0))
			.also { it.invite = payload.invite == true }
	}
}
