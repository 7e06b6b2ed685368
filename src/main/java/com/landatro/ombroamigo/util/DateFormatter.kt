package com.landatro.ombroamigo.util

import org.ocpsoft.prettytime.PrettyTime
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.s_2
import java.util.Date

object DateFormatter {

    fun parseDate(dateStr: String): Date {
        val instant = s_2.a(dateStr, DateTimeFormatter.j).toInstant()
        return DateTimeUtils.toDate(instant)
    }

    fun formatRelative(date: Date): String {
        return PrettyTime(Date()).format(date)
    }

}
