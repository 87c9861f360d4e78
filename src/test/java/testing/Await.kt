package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the paused main looper until [done] holds, giving IO threads time meanwhile. */
fun idleUntil(done: () -> Boolean) {
    // Up to 1000 rounds of about 10 ms: roughly ten seconds before failing.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}
