/*
 * Wraps a message payload as a COMPLETED HistoricMessage; a null id or text becomes empty and a
 * null date becomes Date(0).
 */
package app.mapping.status

import app.model.HistoricMessage
import app.model.MessageState
import app.network.payload.MessagePayload
import java.util.Date

object CompletedTaskMapper {

	fun toMessage(payload: MessagePayload): HistoricMessage {
		return HistoricMessage(payload.id.orEmpty(), payload.message.orEmpty(), MessageState.COMPLETED, payload.date ?: Date(0))
	}
}
