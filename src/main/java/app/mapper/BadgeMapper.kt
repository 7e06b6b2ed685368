package app.mapper

import app.model.Warning
import app.payload.MessageRef

object BadgeMapper {
    /**
     * Both values pass straight through; a null becomes an empty string.
     */
    fun map(payload: MessageRef): Warning = Warning(
        id = payload.id.orEmpty(),
        message = payload.message.orEmpty()
    )
}
