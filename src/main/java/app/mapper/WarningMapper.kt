package app.mapper

import app.model.Warning
import app.payload.WarningPayload

object WarningMapper {
    /**
     * Both values pass straight through; a null becomes an empty string.
     */
    fun map(payload: WarningPayload): Warning = Warning(
        id = payload.id.orEmpty(),
        message = payload.message.orEmpty()
    )
}
