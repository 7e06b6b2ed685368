/*
 * Converts between java.util.Date and ISO-8601 text with ThreeTenBP, and renders a date relative
 * to now with PrettyTime.
 */
package com.landatro.ombroamigo.util

import org.ocpsoft.prettytime.PrettyTime
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.ZonedDateTime
import java.util.Date

object DateFormatter {

    fun parseDate(dateStr: String): Date {
        // ZonedDateTime needs an offset or zone in the string; without one, parse throws
        // DateTimeParseException.
        val instant = ZonedDateTime.parse(dateStr, DateTimeFormatter.ISO_DATE_TIME).toInstant()
        return DateTimeUtils.toDate(instant)
    }

    /**
     * ISO-8601 in UTC, e.g. "2024-01-31T10:15:30.120Z"; parseDate reads it back.
     */
    fun format(date: Date): String {
        return DateTimeFormatter.ISO_INSTANT.format(DateTimeUtils.toInstant(date))
    }

    fun formatRelative(date: Date): String {
        // The reference time is taken at each call, so the same date gives different text as time
        // passes.
        return PrettyTime(Date()).format(date)
    }

}
