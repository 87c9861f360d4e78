/*
 * Reports whether the ConnectivityManager's active network exists and is connected; no active
 * network gives false.
 */
package com.tools.util

import android.content.Context
import android.net.ConnectivityManager
import com.app.main.AppConfigManager

object NetworkUtil {
    fun isConnected(): Boolean =
        (AppConfigManager.context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
