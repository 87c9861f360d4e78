/*
 * Reads the Settings.Secure ANDROID_ID through the application context; the result may be null.
 */
package com.obmeren.app.documents

import android.provider.Settings
import com.app.main.AppConfigManager

object DeviceInfo {
    fun getDeviceId(): String? = Settings.Secure.getString(AppConfigManager.context().contentResolver, Settings.Secure.ANDROID_ID)
}
