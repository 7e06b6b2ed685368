package util

import com.landatro.ombroamigo.util.DateFormatter
import java.util.Date

object DateUtils {
    /** A server date (ISO-8601), or null when it cannot be read. */
    fun parse(text: String): Date? = try {
        DateFormatter.parseDate(text)
    } catch (e: RuntimeException) {
        null
    }
}
