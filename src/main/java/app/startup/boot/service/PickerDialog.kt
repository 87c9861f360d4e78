/*
 * Dialog that offers a list of caller names or numbers from resources, plus a text field. Both a
 * list tap and the OK button pass the chosen text to the callback and close the dialog.
 */
package app.startup.boot.service

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.zs.scan.turing.R

/** Picks a caller name ([type] 0) or number (1) from a list, or takes typed text. */
class PickerDialog(activity: Activity, private val type: Int) : Dialog(activity) {

    /**
     * With no callback set, picking only dismisses the dialog.
     */
    private var onPicked: ((String) -> Unit)? = null

    fun setOnPicked(block: (String) -> Unit) {
        onPicked = block
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker)
        // type 0 uses names; any other value uses numbers.
        val items = context.resources.getStringArray(if (type == 0) R.array.call_names else R.array.call_numbers)
        val input = findViewById<EditText>(R.id.et_picker)
        input.setHint(if (type == 0) R.string.call_input_name else R.string.call_input_number)
        // The phone keypad is used only when type is 1.
        if (type == 1) input.inputType = InputType.TYPE_CLASS_PHONE
        findViewById<ListView>(R.id.lv_picker).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
            setOnItemClickListener { _, _, position, _ -> pick(items[position]) }
        }
        // The typed text is passed as it is, even when empty.
        findViewById<TextView>(R.id.tv_picker_ok).setOnClickListener { pick(input.text.toString()) }
    }

    private fun pick(text: String) {
        // The callback runs before the dialog is dismissed.
        onPicked?.invoke(text)
        dismiss()
    }
}
