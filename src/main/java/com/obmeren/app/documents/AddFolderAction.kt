/*
 * Asks for a name in an InputDialog and builds a folder DocumentItem stamped with the current time
 * and the fragment's level. At level 0 it inserts a row and reloads the documents once fileSize
 * reports. At level 1 it appends to folderItems, writes them as JSON into the selected top-level
 * item, updates that row and refreshes the list.
 */
package com.obmeren.app.documents

import app.common.util.toast
import appkit.db.core.DocumentItem
import com.google.gson.Gson
import scankit.widget.dialog.InputDialog

/**
 * Creates a folder: at level 0 as a new row, at level 1 inside the open folder's childrenJson,
 * with an id of its own.
 */
class AddFolderAction(val f: DocumentListFragment) : () -> Unit {
    override fun invoke() {
        val dialog = InputDialog(f.requireActivity(), "新建文件夹", "新建文件夹")
        dialog.setInputListener(object : InputDialog.InputListener {
            override fun onInput(text: String) {
                // An empty name stops here with a toast; a name made only of spaces passes.
                if (text.isEmpty()) {
                    "文件夹名称不能为空".toast()
                    return
                }
                val folder = DocumentItem()
                folder.isFolder = true
                folder.name = text
                folder.path = text
                folder.createTime = System.currentTimeMillis()
                folder.time = folder.createTime
                folder.level = f.level
                if (f.level == 0) {
                    f.viewModel.insertFile(folder, "complate_insert_flod")
                    f.viewModel.fileSize.observe(f) { f.loadDocuments() }
                } else if (f.level == 1) {
                    // Same id scheme as nested documents: the time in milliseconds modulo
                    // Int.MAX_VALUE.
                    folder.id = (folder.createTime % Int.MAX_VALUE).toInt()
                    f.folderItems.add(folder)
                    // allItems[selectedPosition] must be the open folder, because its childrenJson
                    // is replaced by the whole serialised folderItems.
                    f.allItems[f.selectedPosition].childrenJson = Gson().toJson(f.folderItems)
                    f.viewModel.updateFile(f.allItems[f.selectedPosition], "complate_insert_flod")
                    f.refreshList()
                }
            }
        })
        dialog.show()
    }
}
