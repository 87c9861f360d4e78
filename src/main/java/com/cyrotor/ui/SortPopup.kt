/*
 * Bottom sheet of six sort rows. selected is an index into rows that picks the blue row, the
 * others being dark gray. Setting it recolors at once if the view exists, and otherwise onInitView
 * colors the rows later. A tap closes the sheet and reports the row's view id.
 */
package com.cyrotor.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zs.scan.turing.R

/** The six sort rows, in sort-type order; the row of [selected] is highlighted, a tap reports its id. */
class SortPopup(val mContext: Context) : BaseBottomDialog() {
    var optionListener: OptionListener? = null
    var selected = 0
        set(value) {
            field = value
            // Without a view there is nothing to color; onInitView highlights once the view is
            // built.
            view?.let { highlight(it) }
        }

    interface OptionListener {
        fun onOptionSelected(id: Int)
    }

    override fun getLayoutId(): Int = R.layout.doc_dialog_detail_popup

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        rows.forEach { id ->
            view.findViewById<TextView>(id).setOnClickListener {
                dismiss()
                // The listener gets the view id, not the index, and selected is left unchanged
                // here.
                optionListener?.onOptionSelected(id)
            }
        }
        highlight(view)
    }

    private fun highlight(view: View) = rows.forEachIndexed { i, id ->
        view.findViewById<TextView>(id).setTextColor(if (i == selected) Color.BLUE else Color.DKGRAY)
    }

    /**
     * The order defines the meaning of selected: index 0 is name ascending, and index 5 is created
     * oldest.
     */
    private val rows = intArrayOf(
        R.id.tv_sort_name_asc, R.id.tv_sort_name_desc, R.id.tv_sort_time_new,
        R.id.tv_sort_time_old, R.id.tv_sort_create_new, R.id.tv_sort_create_old
    )
}
