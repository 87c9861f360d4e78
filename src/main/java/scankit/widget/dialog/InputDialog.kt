/*
 * A dialog with no title bar, built on the dialog_input layout. The constructor sets the title and
 * the prefilled text through setDialogText. Cancel only closes it; confirm closes it and then
 * passes the trimmed field text to the listener from setInputListener.
 */
package scankit.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.zs.scan.turing.R

/** A title, a text field prefilled with [content], and confirm/cancel; confirm hands over the text. */
class InputDialog(activity: Activity, title: String, content: String? = null) : Dialog(activity) {

    private var listener: InputListener? = null

    interface InputListener {
        fun onInput(text: String)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_input)
        // Must follow setContentView, because it looks the views up in the inflated layout.
        setDialogText(title, content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // Whitespace-only input arrives as an empty string; nothing is called if no listener
            // was set.
            listener?.onInput(findViewById<EditText>(R.id.et_content).text.toString().trim())
        }
    }

    /**
     * Can be called again to reuse the dialog; a null content leaves the field empty.
     */
    fun setDialogText(title: String, content: String?) {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<EditText>(R.id.et_content).setText(content)
    }

    fun setInputListener(listener: InputListener) {
        this.listener = listener
    }
}
