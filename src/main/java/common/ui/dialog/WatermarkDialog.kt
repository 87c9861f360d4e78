/*
 * A dialog with no title bar, built on the dialog_input layout, that shows the given title and
 * hint. Cancel only closes it. Confirm closes it and then passes the trimmed field text to the
 * listener set through setListener, if one was set.
 */
package common.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.zs.scan.turing.R

/** Asks for the watermark text; confirm hands it over trimmed (empty means no watermark). */
class WatermarkDialog(activity: Activity, title: String, hint: String) : Dialog(activity) {
    /**
     * Null until setListener is called; confirm then still closes the dialog, but the text goes to
     * nobody.
     */
    private var listener: OnContentListener? = null

    interface OnContentListener {
        fun onContentReady(content: String)
    }

    init {
        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_input)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<EditText>(R.id.et_content).hint = hint
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // The field is read at click time and trimmed, so whitespace-only input arrives as an
            // empty string.
            listener?.onContentReady(findViewById<EditText>(R.id.et_content).text.toString().trim())
        }
    }

    fun setListener(listener: OnContentListener) {
        this.listener = listener
    }
}
