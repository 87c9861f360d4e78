/*
 * Rename passes the position to the fragment's rename dialog. Delete dismisses the more menu and
 * asks for confirmation. At level 0 it then removes the folder from allItems and deletes its row;
 * at other levels it removes the folder from folderItems and rewrites the parent's childrenJson.
 */
package com.obmeren.app.documents

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.cyrotor.ui.MoreActionDialog
import scankit.widget.dialog.ConfirmDialog

/** Renames or deletes the folder at [position] of the current level. */
class MoreFoldActionHandler(val f: DocumentListFragment, val position: Int, val adapter: BaseQuickAdapter<*, *>) :
    MoreActionDialog.OnActionListener {

    override fun onRename() = f.showRenameDialog(position, "renmae_fold")

    override fun onDelete() {
        f.moreDialog?.dismiss()
        ConfirmDialog(f.requireActivity(), "温馨提示", "确定删除该文件夹吗？", true).apply {
            setOnConfirm {
                if (f.level == 0) {
                    // removeAt returns the removed item, which is what deleteFile receives.
                    f.viewModel.deleteFile(f.allItems.removeAt(position), "complate_deleta_fold")
                } else {
                    f.folderItems.removeAt(position)
                    f.allItems[f.selectedPosition].childrenJson = Gson().toJson(f.folderItems)
                    f.viewModel.updateFile(f.allItems[f.selectedPosition], "complate_deleta_fold")
                }
                // Redraws the whole list, because the positions after the removed one shift.
                adapter.notifyDataSetChanged()
            }
        }.show()
    }
}
