/*
 * Loads each picked image into its cell and mirrors isChoose on the check view's selected state.
 * toggle flips one item and redraws that cell; single clears every other choice and redraws the
 * whole list.
 */
package com.gallery.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.photoscan.bean.PhotoChildItem
import com.zs.scan.turing.R

/** The album grid; the check mark (cb_select) is the item's child click. */
class PhotoPickerAdapter(context: Context) : BaseQuickAdapter<PhotoChildItem, BaseViewHolder>(R.layout.item_photo_picker) {
    init {
        // Registering the id lets the list's child-click listener receive taps on the check view.
        addChildClickViewIds(R.id.cb_select)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoChildItem) {
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.getView<View>(R.id.cb_select).isSelected = item.isChoose
    }

    fun toggle(position: Int) {
        // The change is made on the data item, so the choice survives when the cell is rebound.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /** Chooses only [position]. */
    fun single(position: Int) {
        data.forEachIndexed { i, item -> item.isChoose = i == position }
        // Any item may change, so the whole list is redrawn rather than one cell.
        notifyDataSetChanged()
    }
}
