package app.model

import java.util.Date

/**
 * type is a var that is part of equals and hashCode, so changing it moves hashed entries.
 */
data class HistoricMessage(val userId : String,
                           val message : String,
                           var type : MessageState,
                           val created : Date) {

    /** True for an invite sent from the androidx chat screen. */
    var invite = false

    override fun toString() = "Historic(userId=$userId, message=$message, type=$type, created=$created)"
}
