/*
 * Binds each NoteBean's title, content and date text, and picks the pin icon from pinned. Taps on
 * delete, pin and edit reach the list's child-click listener.
 */
package com.obmeren.tools.ui.notes

import android.content.Context
import app.main.core.database.note.NoteBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.scan.turing.R

/** One row per note: title, content, date, the pin mark, edit and delete. */
class NoteListAdapter(context: Context) : BaseQuickAdapter<NoteBean, BaseViewHolder>(R.layout.item_note) {

    init {
        addChildClickViewIds(R.id.tv_delete, R.id.iv_top, R.id.tv_edit)
    }

    override fun convert(holder: BaseViewHolder, item: NoteBean) {
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_date, item.date)
        // Only the icon shows the pinned state; this adapter does not order the notes by pin.
        holder.setImageResource(R.id.iv_top, if (item.pinned) R.mipmap.ic_note_top_on else R.mipmap.ic_note_top_off)
    }
}
