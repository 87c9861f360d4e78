/*
 * Bottom sheet showing a folder's name and path, with rename and delete rows that forward taps to
 * one listener. setTitle works before or after the view exists, because the fields keep the values
 * for onInitView to apply.
 */
package com.cyrotor.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zs.scan.turing.R

/** A folder's name and path with rename and delete. */
class MoreActionDialog(val mContext: Context, var name: String?, var path: String?) : BaseBottomDialog() {
    private var listener: OnActionListener? = null

    interface OnActionListener {
        fun onRename()
        fun onDelete()
    }

    override fun getLayoutId(): Int = R.layout.doc_dialog_more_action

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        // Applies any name and path set through setTitle before the view was created.
        setTitle(name, path)
        // Neither row dismisses the sheet, and a tap does nothing while no listener is set.
        view.findViewById<TextView>(R.id.tv_rename).setOnClickListener { listener?.onRename() }
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener { listener?.onDelete() }
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.listener = listener
    }

    fun setTitle(name: String?, path: String?) {
        this.name = name
        this.path = path
        view?.findViewById<TextView>(R.id.tv_name)?.text = name
        view?.findViewById<TextView>(R.id.tv_path)?.text = path
    }
}
