/*
 * A dialog with no title bar, built on the dialog_confirm layout. The constructor fills the title
 * and message through the overridden setTitle and setMessage, and hides cancel when showCancel is
 * false. Both buttons close the dialog first and then call the held listener. setOnConfirm wraps a
 * lambda in a Listener whose onCancel keeps its empty default.
 */
package scankit.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.zs.scan.turing.R

/** Title, message, a confirm button and (when [showCancel]) a cancel button; both close the dialog. */
class ConfirmDialog(
    context: Context,
    title: String = "温馨提示",
    message: String = "确定删除吗？",
    showCancel: Boolean = true
) : Dialog(context) {

    /**
     * Only one listener is held; setListener or setOnConfirm replaces the previous one.
     */
    private var listener: Listener? = null

    interface Listener {
        fun onConfirm()
        /**
         * Empty default, so a caller has to implement only onConfirm.
         */
        fun onCancel() {}
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm)
        // setTitle is overridden below, so this writes the layout's tv_title rather than a window
        // title; it needs setContentView to have run first.
        setTitle(title)
        setMessage(message)
        // GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
        findViewById<TextView>(R.id.tv_cancel).visibility = if (showCancel) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.tv_message).text = message
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setOnConfirm(block: () -> Unit) = setListener(object : Listener {
        override fun onConfirm() = block()
    })
}
