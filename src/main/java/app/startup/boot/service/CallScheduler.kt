/*
 * Turns call requests posted on EventBus into a delayed launch of IncomingCallActivity on the main
 * looper. At most one launch is pending at a time, and CallStore records whether the call is
 * Ready, Waiting or active.
 */
package app.startup.boot.service

import android.app.Application
import android.content.Intent
import android.os.Handler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** App-wide receiver of the call tab's requests: waits the chosen seconds, then opens the call screen. */
object CallScheduler {

    private lateinit var app: Application
    private lateinit var handler: Handler
    private var pending: Runnable? = null

    /**
     * Must run before any event arrives, because app and handler are lateinit; the registration
     * check keeps a second install from registering twice.
     */
    fun install(app: Application) {
        this.app = app
        handler = Handler(app.mainLooper)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReady(event: CallState.Ready) {
        // A Ready event cancels a pending launch that has not fired yet.
        pending?.let { handler.removeCallbacks(it) }
        pending = null
        CallStore.state = CallState.Ready
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequest(e: CallState.CallRequest) {
        schedule(e.callId, e.name, e.number, e.ring, e.vibrate, e.style)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestAlt(e: CallState.CallRequestAlt) {
        schedule(e.callId, e.name, e.number, e.ring, e.vibrate, e.style)
    }

    private fun schedule(delay: Int, name: String, number: String, ring: Boolean, vibrate: Boolean, style: Int) {
        // Cancels any earlier pending call first, so the newest request replaces it.
        onReady(CallState.Ready)
        CallStore.state = CallState.Waiting
        pending = Runnable {
            // Clears itself once it fires, so a later Ready has nothing to cancel.
            pending = null
            CallStore.isActive = true
            // NEW_TASK is needed because the activity is started from the application context.
            app.startActivity(
                Intent(app, IncomingCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("name", name).putExtra("number", number).putExtra("ring", ring)
                    .putExtra("vibrate", vibrate).putExtra("style", style)
            )
        }.also { handler.postDelayed(it, delay * 1000L) }
    }
}
