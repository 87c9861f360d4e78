/*
 * Reads and writes settings in the private "app_prefs" file, which is looked up again on each
 * call. Booleans are stored as booleans; every other value is stored as its toString text.
 */
package app.common.util

import android.content.Context
import com.app.main.AppConfigManager

/** Key-value settings kept in SharedPreferences. */
object PrefsUtil {

    private val prefs get() = AppConfigManager.context().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) = prefs.edit().apply {
        // A null value goes through putString(null), which removes the key.
        if (value is Boolean) putBoolean(key, value) else putString(key, value?.toString())
    }.apply()

    fun save(key: String, value: String?) = put(key, value)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * A missing key reads as "".
     */
    fun getString(key: String): String = prefs.getString(key, null) ?: ""
}
