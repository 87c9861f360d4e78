/*
 * Hosts MultiCallFragment in a bare AppCompatActivity and drives it with the main looper's clock.
 * Time and style are chosen through their own activities, and a name and number are typed into
 * picker dialogs. A fake incoming call must start only after the delay, ring and vibrate, and stop
 * both on hang-up. Before each test the ring volume is raised and the media player shadow accepts
 * any source. looper and started re-read their shadows on every use, and started reads intents
 * started from the application context.
 */
package com.eldezo.wgxtwgxh.timeselect

import android.app.Application
import android.media.AudioManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.startup.boot.service.IncomingCallActivity
import com.zs.scan.turing.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.junit.Before
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MultiCallFragmentTest {

    private val looper get() = shadowOf(Looper.getMainLooper())
    private val started get() = shadowOf(ApplicationProvider.getApplicationContext<Application>())

    /** The ring volume is up, and the default ringtone is a sound the media player knows. */
    @Before
    fun ringVolumeUp() {
        // A nonzero ring volume of 5.
        ApplicationProvider.getApplicationContext<Application>().getSystemService(AudioManager::class.java)
            .setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        // Every data source gets an empty MediaInfo, so preparing the default ringtone does not
        // fail in the media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    private fun openTab(): Pair<AppCompatActivity, View> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = MultiCallFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        looper.idle()
        return host to tab.requireView()
    }

    /**
     * Idling after each click runs any work the click posted before the next step.
     */
    private fun click(view: View) {
        view.performClick()
        looper.idle()
    }

    /**
     * Opens the row's picker dialog, types the value and presses its OK button.
     */
    private fun pick(row: View, typed: String) {
        click(row)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_picker).setText(typed)
        click(dialog.findViewById(R.id.tv_picker_ok))
    }

    @Test
    fun choosingTenSecondsAndStyleTwoUpdatesBothRows() {
        val (host, tab) = openTab()
        click(tab.findViewById(R.id.rl_select_time))
        val timeIntent = shadowOf(host).nextStartedActivityForResult.intent
        val time = Robolectric.buildActivity(TimeSelectActivity::class.java, timeIntent).setup().get()
        // Position 1 is the entry that yields the 10-second label asserted below.
        click(time.findViewById<RecyclerView>(R.id.rcv_time_item).findViewHolderForAdapterPosition(1)!!.itemView)
        // Results are handed back by hand, first for time, then for style.
        shadowOf(host).receiveResult(timeIntent, shadowOf(time).resultCode, shadowOf(time).resultIntent)
        click(tab.findViewById(R.id.rl_select_style))
        val styleIntent = shadowOf(host).nextStartedActivityForResult.intent
        val style = Robolectric.buildActivity(StyleSelectActivity::class.java, styleIntent).setup().get()
        click(style.findViewById(R.id.tv_style_2))
        shadowOf(host).receiveResult(styleIntent, shadowOf(style).resultCode, shadowOf(style).resultIntent)
        looper.idle()
        assertEquals("10s后", tab.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals("来电样式2", tab.findViewById<TextView>(R.id.tv_style).text.toString())
    }

    @Test
    fun callRingsAfterTheDelayAndHangingUpStopsIt() {
        val (_, tab) = openTab()
        pick(tab.findViewById(R.id.rl_select_people), "Li Lei")
        pick(tab.findViewById(R.id.rl_select_number), "13700001111")
        click(tab.findViewById(R.id.tv_ml_click))
        // Nothing has started after 4 s, and the call starts in the fifth second, so the default
        // delay falls between 4 and 5 s.
        looper.idleFor(Duration.ofSeconds(4))
        assertNull(started.nextStartedActivity)
        looper.idleFor(Duration.ofSeconds(1))
        // The started intent is only recorded, so the call screen is built from it here.
        val call = Robolectric.buildActivity(IncomingCallActivity::class.java, started.nextStartedActivity).setup().get()
        val vibrator = shadowOf(call.getSystemService(Vibrator::class.java))
        assertEquals("Li Lei", call.findViewById<TextView>(R.id.tv_call_name).text.toString())
        assertEquals("13700001111", call.findViewById<TextView>(R.id.tv_call_number).text.toString())
        assertTrue(call.ringtone!!.isPlaying)
        assertTrue(vibrator.isVibrating)
        // Hanging up must stop both the ringtone and the vibration.
        click(call.findViewById(R.id.tv_call_hangup))
        assertFalse(call.ringtone!!.isPlaying)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun secondTapBeforeTheDelayReplacesTheFirstCall() {
        val (_, tab) = openTab()
        // The first tap is at t=0 and the second at t=3 with ringing off. Nothing has started by
        // t=6, one call starts by t=8, and none more by t=18. Only the second call fires, five
        // seconds after its tap.
        click(tab.findViewById(R.id.tv_ml_click))
        looper.idleFor(Duration.ofSeconds(3))
        tab.findViewById<CheckBox>(R.id.cb_ring).isChecked = false
        click(tab.findViewById(R.id.tv_ml_click))
        looper.idleFor(Duration.ofSeconds(3))
        assertNull(started.nextStartedActivity)
        looper.idleFor(Duration.ofSeconds(2))
        val call = Robolectric.buildActivity(IncomingCallActivity::class.java, started.nextStartedActivity).setup().get()
        looper.idleFor(Duration.ofSeconds(10))
        assertNull(started.nextStartedActivity)
        // Unchecking cb_ring before the second tap means no ringtone is created, while vibration
        // stays on.
        assertNull(call.ringtone)
        assertTrue(shadowOf(call.getSystemService(Vibrator::class.java)).isVibrating)
    }
}
