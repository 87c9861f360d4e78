/*
 * Shows the stored notes in a vertical list, where each row can be deleted, pinned or unpinned, or
 * opened for editing, and a separate button adds a new note. initViews builds the list, wires the
 * row click handler and does the first load. Every change to the data ends by calling loadNotes,
 * which fetches the list from NoteStore and replaces the adapter contents. Adding and editing both
 * open NoteEditActivity with request code 999, and onActivityResult reloads the list for that
 * code.
 */
package com.obmeren.tools.ui.notes

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zs.scan.turing.R

import app.main.core.database.note.NoteBean
import scankit.widget.dialog.ConfirmDialog
import app.notes.store.data.room.NoteStore

import app.common.util.ClickBinder
import app.common.util.PrefsUtil
import app.common.util.TopBarHelper
import app.navigation.core.ActivityNavigator
import org.jetbrains.anko.internals.AnkoInternals

class NoteListFragment : BaseFragment() {

    /**
     * Null until initViews runs, and loadNotes dereferences it with !!, so no load may start
     * before initViews.
     */
    var adapter: NoteListAdapter? = null
        private set

    private fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The cast assumes every item in the adapter data is a NoteBean, and the position comes
        // straight from the click callback.
        val noteBean = adapter.data[position] as NoteBean
        when (view.id) {
            R.id.tv_delete -> ActivityNavigator.runWithActivity(requireActivity()) {
                ConfirmDialog(requireActivity()).apply {
                    // The note is deleted only from the dialog's confirm callback, so dismissing
                    // the dialog leaves it in place.
                    setOnConfirm { deleteNoteOf(noteBean) }
                }.show()
            }

            R.id.iv_top -> ActivityNavigator.runWithActivity(requireActivity()) {
                // The pinned flag is flipped on the in-memory bean before the store update, and
                // the reload in the callback redraws the list.
                noteBean.pinned = !noteBean.pinned
                NoteStore.getInstance().updateNote(noteBean) {
                    loadNotes()
                }
            }

            R.id.tv_edit -> ActivityNavigator.startEdit(requireActivity()) {
                val pears = arrayOf("note_id" to noteBean.id)
                // The request code 999 must match the check in onActivityResult, or the list is
                // not refreshed after editing.
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        NoteEditActivity::class.java,
                        pears
                    ), 999
                )
            }
        }
    }

    private fun deleteNoteOf(bean: NoteBean) {
        // The list is reloaded only inside the store's completion callback, so it reflects the
        // deletion.
        NoteStore.getInstance().deleteNote(bean) { loadNotes() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the list after returning from the editor
        if (requestCode == 999) {
            loadNotes()
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner is shown only on the first resume after the views were set up
        if (PrefsUtil.getBoolean("is_note_native")) {
            PrefsUtil.put("is_note_native", false)
            ActivityNavigator.showBanner(
                requireActivity(),
                requireView().findViewById<FrameLayout>(R.id.fl_a_container),
                0
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_notelist

    override fun onLoadOnce() = Unit

    override fun initViews() {
        // The flag is set here, before the first onResume, and onResume clears it after showing
        // the banner, so later resumes skip it.
        PrefsUtil.put("is_note_native", true)
        val topLayout: RelativeLayout = requireView().findViewById(R.id.rl_top)
        TopBarHelper.setup(requireActivity(), topLayout)
        TopBarHelper.initStatusBar(requireActivity())
        val manager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        val rsv: RecyclerView = requireView().findViewById(R.id.recycler_view)
        rsv.layoutManager = manager
        adapter = NoteListAdapter(requireActivity())
        rsv.adapter = adapter
        // The adapter shows layout_nodata whenever the list holds no rows.
        adapter!!.setEmptyView(R.layout.layout_nodata)
        adapter!!.setOnItemChildClickListener(this::onItemChildClick)
        loadNotes()
        ClickBinder.bind(requireView().findViewById<ImageView>(R.id.iv_notelist_add)) {
            ActivityNavigator.runWithActivity(requireActivity()) {
                // The add button sends -1 as note_id instead of the id of an existing note.
                val pears = arrayOf("note_id" to -1)
                startActivityForResult(
                    AnkoInternals.createIntent(
                        requireActivity(),
                        NoteEditActivity::class.java,
                        pears
                    ), 999
                )
            }
        }
    }

    private fun loadNotes() {
        NoteStore.getInstance().getTopList {
            // A null result clears the list with an empty ArrayList instead of leaving the old
            // rows on screen.
            if (it != null) adapter!!.setList(it)
            else adapter!!.setNewData(ArrayList())
        }
    }
}
