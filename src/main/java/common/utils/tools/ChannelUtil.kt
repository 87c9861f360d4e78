package common.utils.tools

import android.content.Context
import android.content.pm.PackageManager

/** The build's distribution channel: the manifest meta-data "CHANNEL", empty when absent. */
object ChannelUtil {
    /**
     * Also empty when CHANNEL holds a non-string value, because getString then returns null.
     */
    fun getChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""
}
