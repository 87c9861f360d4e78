/*
 * Shows short toasts with the app context from AppConfigManager, posting each one to the main
 * looper so any thread can call.
 */
package app.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.app.main.AppConfigManager

/** Short toasts from any thread. */
object ToastUtils {

    fun show(msg: String?) {
        Handler(Looper.getMainLooper()).post { Toast.makeText(AppConfigManager.context(), msg, Toast.LENGTH_SHORT).show() }
    }

    fun showToast(msg: String?) = show(msg)
}

/**
 * Both string extensions toast the receiver text itself.
 */
fun String.toast() = ToastUtils.show(this)

fun String.showToast() = ToastUtils.show(this)
