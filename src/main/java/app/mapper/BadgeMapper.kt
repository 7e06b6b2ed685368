package app.mapper

import app.model.Warning
import app.payload.MessageRef

object BadgeMapper {
    /**
     * Both values pass straight through, so a null stays null.
     */
    fun map(payload: MessageRef): Warning = Warning(
        adviceId = payload.id,
        adviceNativeId = payload.message
    )
}
