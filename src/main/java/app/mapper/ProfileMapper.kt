package app.mapper

import app.model.DenounceHistory
import app.payload.ListsPayload

object ProfileMapper {

	fun toDenounceHistory(payload: ListsPayload): DenounceHistory {
		// Causes and timeline map separately. An empty list in either stays empty.
		return DenounceHistory(ChatUserMapper.toDenounceCauses(payload.causes.orEmpty()), UserEventMapper.mapList(payload.timeline.orEmpty()))
	}
}
