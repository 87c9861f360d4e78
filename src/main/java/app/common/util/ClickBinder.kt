/*
 * Wraps click handlers so that a click is dropped when it comes less than DELAY ms after the last
 * click that ran. Every overload and listener interface funnels into the lambda form of bind.
 */
package app.common.util

import android.os.SystemClock
import android.view.View

/** Click listeners that ignore a second click on the same view within [DELAY] ms. */
object ClickBinder {

    private const val DELAY = 500L

    fun bind(view: View, block: () -> Unit) {
        // Starting at -DELAY lets the first click always pass: at 300 ms elapsed, 300 - (-500) =
        // 800 >= 500.
        var last = -DELAY
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= DELAY) {
                // Only accepted clicks move the window, so rapid taps at 0, 300 and 600 ms run at
                // 0 and 600; each bind call keeps its own window.
                last = now
                block()
            }
        }
    }

    fun bind(view: View, listener: ClickListener) = bind(view) { listener.onClick() }

    fun bind(view: View, listener: SortListener) = bind(view) { listener.onSort() }

    fun setOnSingleClick(view: View, listener: OnSingleClickListener) = bind(view) { listener.onSingleClick() }

    interface ClickListener {
        fun onClick()
    }

    interface ClickBinder : ClickListener

    interface SortListener {
        fun onSort()
    }

    interface OnSingleClickListener {
        fun onSingleClick()
    }
}
