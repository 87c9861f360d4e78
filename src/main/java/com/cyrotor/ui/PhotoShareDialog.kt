/*
 * Bottom sheet with an editable name and four action rows. A tap closes it and reports the row's
 * index together with the trimmed typed name.
 */
package com.cyrotor.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.zs.scan.turing.R

/** A document's share sheet: 0 export PDF, 1 save to the gallery, 2 share, 3 rename to the typed name. */
class PhotoShareDialog(val mContext: Context, val name: String?) : BaseBottomDialog() {
    private var callback: Callback? = null

    interface Callback {
        fun onSelected(key: Int, content: String)
    }

    override fun getLayoutId(): Int = R.layout.doc_dialog_photo_child

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        val name = view.findViewById<EditText>(R.id.et_name)
        name.setText(this.name)
        // The key is the position in this array, so reordering the ids changes the keys; for
        // example, tv_share is 2.
        intArrayOf(R.id.tv_pdf, R.id.tv_gallery, R.id.tv_share, R.id.tv_rename).forEachIndexed { key, id ->
            view.findViewById<View>(id).setOnClickListener {
                // BaseDialog's dismiss only posts to the main thread, so the callback below runs
                // before the sheet actually closes.
                dismiss()
                // The local name shadows the property here, so this reads what the user typed, not
                // the name passed in.
                callback?.onSelected(key, name.text.toString().trim())
            }
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
