/*
 * Parses and formats dates with a new default-locale SimpleDateFormat on each call.
 */
package app.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * Any failure gives null, including null or unparsable text or a bad pattern.
     */
    fun stringToDate(text: String?, pattern: String): Date? =
        try { SimpleDateFormat(pattern, Locale.getDefault()).parse(text) } catch (e: Exception) { null }

    fun format(time: Long, pattern: String = "yyyyMMddHHmmss"): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
