package app.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    fun stringToDate(text: String?, pattern: String): Date? = text?.let { SimpleDateFormat(pattern, Locale.getDefault()).parse(it) }
}
