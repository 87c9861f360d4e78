/*
 * With a "note_id" other than -1, initViews queries the note, fills title and content when the
 * answer arrives, and keeps the note in note. save reads both fields and rejects input where both
 * are blank. It then stamps the date and either inserts a new NoteBean or updates the loaded one,
 * finishing in the store's callback.
 */
package com.obmeren.tools.ui.notes

import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.util.ClickBinder
import app.common.util.DateUtils
import app.common.util.ToastUtils
import app.common.util.TopBarHelper
import app.main.core.database.note.NoteBean
import app.notes.store.data.room.NoteStore
import com.app.ui.base.BaseActivity
import com.zs.scan.turing.R

/** Writes a new note ("note_id" -1) or edits the stored one; saving stores it with the time and closes. */
class NoteEditActivity : BaseActivity() {

    /**
     * Stays null for a new note and until the query answers; save uses it to choose between insert
     * and update.
     */
    private var note: NoteBean? = null

    override fun getLayoutId() = R.layout.activity_note_edit

    override fun initViews() {
        TopBarHelper.setup(this, findViewById<RelativeLayout>(R.id.rl_top))
        val id = intent.getIntExtra("note_id", -1)
        // The store answers through a callback and may hand back null, which leaves both fields
        // empty.
        if (id != -1) NoteStore.getInstance().queryNote(id) {
            note = it
            findViewById<EditText>(R.id.et_title).setText(it?.title)
            findViewById<EditText>(R.id.et_content).setText(it?.content)
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        ClickBinder.bind(findViewById<TextView>(R.id.tv_save)) { save() }
    }

    private fun save() {
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        // A title alone or content alone is enough; if both are empty or only spaces, the method
        // stops here with a toast.
        if (title.isBlank() && content.isBlank()) return ToastUtils.showToast("请输入标题或内容")
        val bean = note ?: NoteBean()
        bean.title = title
        bean.content = content
        bean.date = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        // finish is the callback, so the screen closes only after the store reports it is done.
        if (note == null) NoteStore.getInstance().insertNote(bean) { finish() }
        else NoteStore.getInstance().updateNote(bean) { finish() }
    }
}
