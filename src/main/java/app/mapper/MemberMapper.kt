package app.mapper

import app.model.ActorMessage
import app.payload.MemberPayload

object MemberMapper {

    /**
     * isPrivate holds only for rank 1; the default 0 and other values give false.
     */
    fun map(payload: MemberPayload): ActorMessage = ActorMessage(
        app = payload.appName,
        message = payload.message,
        isPrivate = payload.rank == 1,
        date = payload.date
    )

    fun mapList(payloads: List<MemberPayload>): List<ActorMessage> = payloads.map(::map)
}
