package app.mapper

import app.model.ActorMessage
import app.payload.MemberPayload

object MemberMapper {

    /**
     * seen holds only for 1; the default 0 and other values give false.
     */
    fun map(payload: MemberPayload): ActorMessage = ActorMessage(
        actorName = payload.actorName.orEmpty(),
        message = payload.message.orEmpty(),
        seen = payload.seen == 1,
        timestamp = payload.date
    )

    fun mapList(payloads: List<MemberPayload>): List<ActorMessage> = payloads.map(::map)
}
