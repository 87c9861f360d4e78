/*
 * Binds only the name of each DocumentItem to its row, and registers no click views.
 */
package com.folder.adapter

import android.content.Context
import appkit.db.core.DocumentItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.scan.turing.R

/** Folder names to save into. */
class FolderAdapter(mContext: Context) : BaseQuickAdapter<DocumentItem, BaseViewHolder>(R.layout.doc_item_folder) {
    override fun convert(holder: BaseViewHolder, item: DocumentItem) {
        // isFolder is not read, so folders and documents look alike here.
        holder.setText(R.id.tv_name, item.name)
    }
}
