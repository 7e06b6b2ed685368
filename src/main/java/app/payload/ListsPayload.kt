/*
 * Holds two optional lists; timeline entries are EventPayload objects that UserEventMapper can
 * map.
 */
package app.payload

import com.google.gson.annotations.SerializedName

class ListsPayload {
    @SerializedName("d")
    val causes: List<ItemPayload>? = null

    @SerializedName("t")
    val timeline: List<EventPayload>? = null
}
