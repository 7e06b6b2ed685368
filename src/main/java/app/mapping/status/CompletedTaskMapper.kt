package app.mapping.status

import app.model.HistoricMessage
import app.model.MessageState
import app.network.payload.MessagePayload

object CompletedTaskMapper {

	fun toTask(payload: MessagePayload): HistoricMessage {
		// State is always COMPLETED, whatever the payload holds.
		return HistoricMessage(payload.id, payload.message, MessageState.COMPLETED, payload.date)
	}
}
