/*
 * Reads the stored theme resource id from the default MMKV store, and sets a compound button's
 * text color.
 */
package app.storage.network

import android.widget.CompoundButton
import com.baidu.ocr.ui.R
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

// Shared Gson instance, created on first use
private val gson by lazy { Gson() }

/**
 * Falls back to AppTheme when no "theme" key is stored.
 */
fun getTheme(): Int = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)

object ThemeStore {
    fun applyTint(button: CompoundButton, color: Int) = button.setTextColor(color)
}
