package app.common.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Draws the screen under a transparent status bar and pads top bars below it. */
object TopBarHelper {

    fun setup(activity: Activity, bar: View) {
        initStatusBar(activity)
        // Pads bar by the status-bar height so its content sits below it.
        ImmersionBar.setTitleBar(activity, bar)
    }

    fun initStatusBar(activity: Activity) = setLightMode(activity, true)

    /** [darkFont] true gives dark status-bar icons for a light background. */
    fun setLightMode(activity: Activity, darkFont: Boolean) = ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
}
