// Replacement for MMKV (its native library cannot load on the JVM host): the calls the app makes,
// kept in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.app.main.AppConfigManager

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    companion object {
        // Needs no MMKV.initialize call first, unlike MMKV, which throws then.
        fun defaultMMKV(): MMKV =
            MMKV(AppConfigManager.context().getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
