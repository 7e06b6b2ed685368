package app.mapper

import app.model.Activity2
import app.payload.ListsPayload

object ProfileMapper {

	fun toProfile(payload: ListsPayload): Activity2 {
		// Items and events map separately. An empty list in either stays empty.
		return Activity2(ChatUserMapper.toChatUsers(payload.items.orEmpty()), UserEventMapper.mapList(payload.events.orEmpty()))
	}
}
