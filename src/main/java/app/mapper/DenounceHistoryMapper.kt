package app.mapper

import app.model.DenounceHistory
import app.payload.ListsPayload

object DenounceHistoryMapper {

	fun toDenounceHistory(payload: ListsPayload): DenounceHistory {
		// Items and events map separately. An empty list in either stays empty.
		return DenounceHistory(DenounceCauseMapper.toDenounceCauses(payload.items.orEmpty()), UserEventMapper.mapList(payload.events.orEmpty()))
	}
}
