package com.scanlist.adapter

import android.content.Context
import appkit.db.core.DocumentItem
import app.common.util.DateUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.zs.scan.turing.R

/** Documents and folders of one level: a folder shows its more button, a document its first page and select circle. */
class DocumentAdapter(mContext: Context) : BaseQuickAdapter<DocumentItem, BaseViewHolder>(R.layout.doc_item_document) {

    init {
        addChildClickViewIds(R.id.iv_selector, R.id.iv_more)
    }

    override fun convert(holder: BaseViewHolder, item: DocumentItem) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_time, DateUtils.format(item.time, "yyyy-MM-dd HH:mm"))
            .setGone(R.id.iv_more, !item.isFolder)
            .setGone(R.id.iv_selector, item.isFolder)
            .setImageResource(R.id.iv_selector, if (item.isSelected) R.drawable.doc_ic_select_on else R.drawable.doc_ic_select_off)
        // imagesJson is a JSON string array whose first entry is the cover. Folders and documents
        // without images load null.
        val first = if (item.isFolder || item.imagesJson.isNullOrEmpty()) null else Gson().fromJson(item.imagesJson, Array<String>::class.java).firstOrNull()
        // A null load keeps the folder or file placeholder, since no fallback or error image is
        // set.
        Glide.with(context).load(first).placeholder(if (item.isFolder) R.drawable.doc_ic_folder else R.drawable.doc_ic_file).into(holder.getView(R.id.iv_cover))
    }

    /** Toggles the selection of the item at [position]. */
    fun setSelected(position: Int) {
        // Only this row is redrawn.
        data[position].isSelected = !data[position].isSelected
        notifyItemChanged(position)
    }

    /** Selects every item (true) or none (false). */
    fun setSelectMode(all: Boolean) {
        // Every row changes, so all are redrawn.
        data.forEach { it.isSelected = all }
        notifyDataSetChanged()
    }

    fun updateItems(items: MutableList<DocumentItem>) = setNewInstance(items)
}
