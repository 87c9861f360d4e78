/*
 * Shows each TimeItem's time with an "s" suffix, and its check mark only when the item is
 * selected.
 */
package com.eldezo.wgxtwgxh.timeselect

import app.boot.boot.service.TimeItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.scan.turing.R

class TimeAdapter : BaseQuickAdapter<TimeItem, BaseViewHolder>(R.layout.item_time_select) {

    override fun convert(holder: BaseViewHolder, item: TimeItem) {
        // For time 5 and selected false, the row shows "5s" and setGone hides the check.
        holder.setText(R.id.tv_time_value, "${item.time}s").setGone(R.id.tv_time_check, !item.selected)
    }
}
