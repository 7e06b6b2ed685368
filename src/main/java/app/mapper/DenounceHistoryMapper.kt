package app.mapper

import app.model.DenounceHistory
import app.payload.DenounceHistoryPayload

object DenounceHistoryMapper {

	fun toDenounceHistory(payload: DenounceHistoryPayload): DenounceHistory {
		// Causes and timeline map separately. An empty list in either stays empty.
		return DenounceHistory(DenounceCauseMapper.toDenounceCauses(payload.causes.orEmpty()), UserEventMapper.mapList(payload.timeline.orEmpty()))
	}
}
