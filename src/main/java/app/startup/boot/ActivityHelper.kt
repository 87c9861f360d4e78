package app.startup.boot

import android.app.Activity
import android.view.View
import app.common.util.TopBarHelper
import com.gyf.immersionbar.ImmersionBar

/** Status-bar helpers of the call screens. */
class ActivityHelper private constructor() {

    /** Pads the top bar [bar] below the status bar. */
    fun fitTopBar(activity: Activity, bar: View) = TopBarHelper.setup(activity, bar)

    /** Draws the screen under a transparent status bar; [darkFont] gives dark status-bar icons. */
    fun setFullScreen(activity: Activity, darkFont: Boolean) =
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont).init()

    companion object {
        // Created on first use; lazy is synchronized by default, so all threads share one
        // instance.
        val instance by lazy { ActivityHelper() }
    }
}
