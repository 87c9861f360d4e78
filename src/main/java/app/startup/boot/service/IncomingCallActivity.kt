/*
 * Full-screen incoming-call screen built from the extras that CallScheduler puts on the intent.
 * The ringtone and vibration start in initView and are stopped by either answering or finish.
 * Answering starts a chronometer and marks CallStore as Connected; finish resets CallStore.
 */
package app.startup.boot.service

import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.os.SystemClock
import android.os.Vibrator
import android.view.View
import android.widget.Chronometer
import android.widget.TextView
import app.startup.boot.ActivityHelper
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R

/** The fake incoming call: rings and vibrates as asked; answering runs a call timer, hanging up ends it. */
class IncomingCallActivity : BaseActivity() {

    var ringtone: Ringtone? = null
    /**
     * Fetched on first use; stopAlert cancels it whether or not vibration was started.
     */
    private val vibrator by lazy { getSystemService(VIBRATOR_SERVICE) as Vibrator }

    override fun initView(savedInstanceState: Bundle?) {
        ActivityHelper.instance.setFullScreen(this, false)
        val styles = intArrayOf(R.color.call_style_1, R.color.call_style_2, R.color.call_style_3)
        // style must be 1 to 3 and picks index style - 1, so style 3 gives call_style_3; a missing
        // extra counts as 1.
        findViewById<View>(R.id.ll_call_root).setBackgroundResource(styles[intent.getIntExtra("style", 1) - 1])
        findViewById<TextView>(R.id.tv_call_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_call_number).text = intent.getStringExtra("number")
        if (intent.getBooleanExtra("ring", false)) {
            // The ringtone is only created when "ring" is set, so it stays null otherwise.
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            ringtone?.play()
        }
        // Pattern: no wait, 1000 ms on, 1000 ms off, then repeat from index 0 until cancel.
        if (intent.getBooleanExtra("vibrate", false)) vibrator.vibrate(longArrayOf(0, 1000, 1000), 0)
        findViewById<View>(R.id.tv_call_answer).setOnClickListener { answer ->
            stopAlert()
            answer.visibility = View.GONE
            // Connected takes whatever callId CallStore holds at the time of answering.
            CallStore.state = CallState.Connected(CallStore.callId)
            findViewById<Chronometer>(R.id.ch_call_time).apply {
                visibility = View.VISIBLE
                // The timer counts from the tap, not from when the screen opened.
                base = SystemClock.elapsedRealtime()
                start()
            }
        }
        findViewById<View>(R.id.tv_call_hangup).setOnClickListener { finish() }
    }

    private fun stopAlert() {
        ringtone?.stop()
        vibrator.cancel()
    }

    /** Hanging up (or going back) stops the ring and vibration and frees the call. */
    override fun finish() {
        // Any exit, including hang-up, stops the alert and resets CallStore to Ready with isActive
        // false.
        stopAlert()
        CallStore.reset()
        super.finish()
    }

    override fun getLayoutId() = R.layout.activity_incoming_call
}
