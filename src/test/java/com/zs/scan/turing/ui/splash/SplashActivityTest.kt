package com.zs.scan.turing.ui.splash

import android.os.Looper
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.common.util.PrefsUtil
import app.policy.consent.PrivacyAgreement
import com.app.ui.MainActivity
import com.zs.scan.turing.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.LocalServer
import testing.idleUntil
import testing.localServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun launch(): SplashActivity {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun firstLaunchShowsTheAgreementAndRefuseFinishes() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // True means the back key is consumed, so it cannot leave the splash while the agreement
        // shows.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        // Refusing must leave the agreement unaccepted.
        assertFalse(PrivacyAgreement.isAgreementAccepted)
    }

    @Test
    fun agreeReachesMainAfterTheDelayAndASecondLaunchSkipsTheDialog() {
        val splash = launch()
        // Waits until the agreement address kept in prefs comes from this class's server, before
        // agreeing.
        idleUntil { PrefsUtil.getString("privacy_agreement").startsWith(server.url()) }
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_agree).performClick()
        assertTrue(PrivacyAgreement.isAgreementAccepted)
        // 3900 ms then 100 ms pins the main screen's start at 4000 ms after agreeing: nothing
        // before, MainActivity after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The key arrives on another thread after agreeing; waiting keeps it from spilling into
        // the second launch.
        idleUntil { PrefsUtil.getString("baidu_ak").isNotEmpty() }

        // Clears the first launch's dialog, so a null latest dialog proves the second launch
        // opened none.
        ShadowDialog.reset()
        val again = launch()
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    companion object {
        lateinit var server: LocalServer

        @BeforeClass @JvmStatic
        fun start() {
            server = localServer()
        }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }
}
