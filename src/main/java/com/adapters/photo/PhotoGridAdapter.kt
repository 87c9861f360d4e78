package com.adapters.photo

import android.content.Context
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.photoscan.bean.PhotoChildItem
import com.zs.scan.turing.R

/** A document's pages in a grid, each with a check mark to choose it. */
class PhotoGridAdapter(mContext: Context) : BaseQuickAdapter<PhotoChildItem, BaseViewHolder>(R.layout.doc_item_photo_grid) {

    init {
        // Taps on the check mark go to the child-click listener, not the item-click one.
        addChildClickViewIds(R.id.iv_right)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoChildItem) {
        holder.setImageResource(R.id.iv_right, if (item.isChoose) R.drawable.doc_ic_select_on else R.drawable.doc_ic_select_off)
        Glide.with(context).load(item.path).into(holder.getView(R.id.iv_photo))
    }

    fun setData(items: MutableList<PhotoChildItem>) = setNewInstance(items)

    /** Chooses every page (true) or none (false). */
    fun setShowChoose(all: Boolean) {
        // Every row is redrawn.
        data.forEach { it.isChoose = all }
        notifyDataSetChanged()
    }

    /** Toggles the page at [position]. */
    fun refreshItem(position: Int) {
        // position must be an index into data.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
}
