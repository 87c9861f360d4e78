/*
 * Lists the card kinds by name. Each row's selected state comes from its item, and onItemSelected
 * moves that state to a single position.
 */
package com.eldezo.wgxtwgxh.camera

import android.widget.TextView
import com.app.bean.CardItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.scan.turing.R

/** The camera's card kinds (content type 1); the chosen one is selected. */
class CardTypeAdapter : BaseQuickAdapter<CardItem, BaseViewHolder>(R.layout.item_card_type) {
    val items get() = data

    override fun convert(holder: BaseViewHolder, item: CardItem) {
        holder.getView<TextView>(R.id.tv_card_name).apply {
            text = item.type
            isSelected = item.isSelected
        }
    }

    fun onItemSelected(position: Int) {
        // In range, exactly one item ends up selected; out of range, none is. Every row can
        // change, so all are rebound.
        data.forEachIndexed { i, item -> item.isSelected = i == position }
        notifyDataSetChanged()
    }
}
