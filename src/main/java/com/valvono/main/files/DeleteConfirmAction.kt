/*
 * Deletes the selected files in a DocumentListFragment at the nesting level that operationType
 * marks. invoke builds or reuses the fragment's deleteDialog, attaches a listener and shows it.
 * Confirming walks the current list backwards, and for each selected non-folder either deletes the
 * record through the view model (level 0) or removes it from a child list and rewrites the
 * parent's childrenJson through updateFile (levels 1 and 2). The view model answers on keyEvent
 * with the key passed in. The observer then refreshes the adapter, restores the top bar, hides the
 * file, search and bottom action bars, and dismisses currentDialog.
 */
package com.valvono.main.files

import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.zs.scan.turing.R

import scankit.widget.dialog.ConfirmDialog
import com.obmeren.app.documents.DocumentListFragment

/**
 * The class implements () -> Unit, so an instance can be passed wherever a no-argument callback of
 * that type is expected.
 */
class DeleteConfirmAction(private val fragment: DocumentListFragment) : () -> Unit {

    override fun invoke() {
        // The dialog is created once and kept on the fragment, so later calls reuse it; only the
        // listener is replaced on each call.
        if (fragment.deleteDialog == null) {
            fragment.deleteDialog = ConfirmDialog(fragment.requireActivity(), "温馨提示", "确定删除该文件吗？", true)
        }
        fragment.deleteDialog!!.setListener(object : ConfirmDialog.Listener {
            override fun onConfirm() {
                if (fragment.getCurrentList().isNotEmpty()) {
                    // Iterating from the last index down means removing entry i never shifts the
                    // indices still to be visited; in a list of 3 with items 0 and 2 selected, 2
                    // is removed first and index 0 stays valid.
                    for (i in (fragment.getCurrentList().size - 1) downTo 0) {
                        if (fragment.getCurrentList()[i].isSelected) {
                            // Selected folders are skipped; only non-folder entries are deleted.
                            if (!fragment.getCurrentList()[i].isFolder) {
                                // The loading dialog appears only when the last entry of the list
                                // is itself a selected file, because that is the first index the
                                // loop reaches.
                                if (i==fragment.getCurrentList().size-1){
                                    fragment.showLoadingDialog()
                                }

                                // operationType picks the nesting level: 0 works on datas, 1 on
                                // childDatas inside datas[position], and 2 on childTwoDatas inside
                                // childDatas[subFolderIndex].
                                if (fragment.operationType == 0) {
                                    fragment.viewModel.deleteFile(
                                        fragment.datas[i],
                                        "complate_deleta_fifle"
                                    )
                                    // remove(element) drops the first equal element, and index i
                                    // is read from datas as well, so the current list and datas
                                    // must line up in this mode.
                                    fragment.datas.remove(fragment.datas[i])
                                } else if (fragment.operationType == 1) {

                                    val gson = Gson()
                                    // Index i of the current list is used directly into childDatas, so
                                    // both lists must line up.
                                    fragment.childDatas.remove(fragment.childDatas[i])
                                    // The parent's childrenJson is rebuilt from all of the
                                    // remaining childDatas, and updateFile saves that parent
                                    // instead of deleting a record.
                                    fragment.datas[fragment.position].childrenJson =
                                        gson.toJson(fragment.childDatas)
                                    fragment.viewModel.updateFile(
                                        fragment.datas[fragment.position],
                                        "complate_udapte_fifle"
                                    )

                                } else if (fragment.operationType == 2) {
                                    val gson = Gson()
                                    // For two levels, the inner list is written into
                                    // childDatas[subFolderIndex] first and then the whole childDatas
                                    // into datas[position]. That order makes the top-level json
                                    // include the inner change.
                                    fragment.childTwoDatas.remove(fragment.childTwoDatas[i])
                                    fragment.childDatas[fragment.subFolderIndex].childrenJson =
                                        gson.toJson(fragment.childTwoDatas)
                                    fragment.datas[fragment.position].childrenJson =
                                        gson.toJson(fragment.childDatas)
                                    fragment.viewModel.updateFile(
                                        fragment.datas[fragment.position],
                                        "complate_udapte_fifle"
                                    )
                                }
                                // The observer reacts to the key that the view model posts back on
                                // keyEvent, and both keys lead to the same UI reset.
                                fragment.viewModel.keyEvent.observe(
                                    fragment
                                ) { code ->
                                    if (code != null) {
                                        when (code) {
                                            "complate_deleta_fifle" -> {
                                                fragment.adapter.notifyDataSetChanged()
                                                // Leaving delete mode brings back the normal top bar
                                                // and hides the file toolbar, the search bar and the
                                                // bottom actions.
                                                val ly_top =
                                                    fragment.findCachedViewById(R.id.ly_top) as LinearLayout
                                                ly_top.visibility = View.VISIBLE
                                                val ly_top_file =
                                                    fragment.findCachedViewById(R.id.ly_top_file) as LinearLayout
                                                ly_top_file.visibility = View.GONE
                                                val ly_search =
                                                    fragment.findCachedViewById(R.id.ly_search) as LinearLayout
                                                ly_search.visibility = View.GONE
                                                val ly_buttom_action =
                                                    fragment.findCachedViewById(R.id.ly_buttom_action) as LinearLayout
                                                ly_buttom_action.visibility = View.GONE

                                                // currentDialog is dismissed only when it is set.
                                                if (fragment.currentDialog != null) {
                                                    fragment.currentDialog!!.dismiss()
                                                }
                                            }

                                            "complate_udapte_fifle" -> {
                                                fragment.adapter.notifyDataSetChanged()
                                                val ly_top =
                                                    fragment.findCachedViewById(R.id.ly_top) as LinearLayout
                                                ly_top.visibility = View.VISIBLE
                                                val ly_top_file =
                                                    fragment.findCachedViewById(R.id.ly_top_file) as LinearLayout
                                                ly_top_file.visibility = View.GONE
                                                val ly_search =
                                                    fragment.findCachedViewById(R.id.ly_search) as LinearLayout
                                                ly_search.visibility = View.GONE
                                                val ly_buttom_action =
                                                    fragment.findCachedViewById(R.id.ly_buttom_action) as LinearLayout
                                                ly_buttom_action.visibility = View.GONE
                                                if (fragment.currentDialog != null) {
                                                    fragment.currentDialog!!.dismiss()
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        })
        // The title and message are set again after show on each call, so the reused dialog
        // carries these texts.
        fragment.deleteDialog!!.show()
        fragment.deleteDialog!!.setMessage("确定删除该文件吗？")
        fragment.deleteDialog!!.setTitle("温馨提示")
    }
}
