package app.payload

import com.google.gson.annotations.SerializedName

/**
 * Both lists start null, not empty, so callers must check before iterating.
 */
class ListsPayload {
    @SerializedName("d")
    val items: List<ItemPayload>? = null

    @SerializedName("t")
    val events: List<EventPayload>? = null
}
