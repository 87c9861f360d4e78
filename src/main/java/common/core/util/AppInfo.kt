/*
 * Reads the installed package's version name via AppConfigManager's stored context.
 */
package common.core.util

import com.app.main.AppConfigManager

object AppInfo {
    val versionName: String
        get() = AppConfigManager.context().let { it.packageManager.getPackageInfo(it.packageName, 0).versionName }
}
