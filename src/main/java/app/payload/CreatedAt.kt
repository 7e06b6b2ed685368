/*
 * Wraps one optional date read from key d.
 */
package app.payload

import com.google.gson.annotations.SerializedName
import java.util.Date

class CreatedAt {
    @SerializedName("d")
    val date: Date? = null

    /**
     * Equal when the dates match, two nulls included; hashCode gives 0 for null to agree.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is CreatedAt && date == other.date)

    override fun hashCode(): Int = date?.hashCode() ?: 0

    override fun toString(): String = "CreateHistoricPayload(date=$date)"
}
