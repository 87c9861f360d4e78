/*
 * Binds each string of the list to the item's image through Glide; updateData and clearAllData
 * replace the list wholesale with setNewInstance.
 */
package com.eldezo.wgxtwgxh.camera

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.scan.turing.R

/** The pages (file paths or URLs) shown one per screen in a ViewPager2. */
class LogoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_logo) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_logo))
    }

    fun updateData(paths: ArrayList<String>?) = setNewInstance(paths)

    fun clearAllData(then: () -> Unit) {
        // then runs right after the list is emptied, in the same call, so it sees an adapter with
        // no items.
        setNewInstance(null)
        then()
    }
}
