/*
 * Gson deserializer that parses a JSON string with DateFormatter.parseDate and returns null
 * instead of throwing when the value cannot be read.
 */
package com.landatro.ombroamigo.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import timber.log.Timber
import java.lang.reflect.Type
import java.util.Date

class DateDeserializer : JsonDeserializer<Date> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        return toDate(json, typeOfT, context)
    }

    fun toDate(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date? {
        // Objects and arrays are not primitives, so they give null without logging.
        if (!json.isJsonPrimitive) {
            return null
        }
        try {
            val jsonDate = json.asString
            return DateFormatter.parseDate(jsonDate)
        } catch (e: Exception) {
            Timber.e(e)
            return null
        }
    }
}
