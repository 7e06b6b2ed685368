package app.mapper

import app.model.DenounceHistory
import app.payload.ListsPayload

object ProfileMapper {

	fun toProfile(payload: ListsPayload): DenounceHistory {
		// Items and events map separately. An empty list in either stays empty.
		return DenounceHistory(ChatUserMapper.toChatUsers(payload.items.orEmpty()), UserEventMapper.mapList(payload.events.orEmpty()))
	}
}
