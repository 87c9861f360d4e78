/*
 * Shows each page path of a document as an image loaded by Glide.
 */
package com.adapters.photo

import android.content.Context
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.scan.turing.R

/** A document's pages, one under another. */
class PhotoAdapter(mContext: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.doc_item_photo) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // Glide loads asynchronously and replaces an earlier load when a row is reused.
        Glide.with(context).load(item).into(holder.getView(R.id.iv_photo))
    }
}
