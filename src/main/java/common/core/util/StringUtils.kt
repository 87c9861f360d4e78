/*
 * True for null, empty or whitespace-only text, using Kotlin's isNullOrBlank.
 */
package common.core.util

object StringUtils {
    fun isBlank(text: String?) = text.isNullOrBlank()
}
