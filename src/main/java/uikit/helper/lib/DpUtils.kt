/*
 * Converts dp to whole pixels with the system density, rounding half up.
 */
package uikit.helper.lib

import android.content.res.Resources

object DpUtils {
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
