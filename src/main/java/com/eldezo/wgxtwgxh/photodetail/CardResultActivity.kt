/*
 * initView shows the pages of the "photos" Photo in a pager and opens a FileSaveDialog on save,
 * with this activity as its callback. onSave builds a DocumentItem from the Photo. At state 0 it
 * inserts the item as a row and waits for fileSize; otherwise it adds the item to a child list,
 * rewrites the top-level folder's childrenJson and waits for keyEvent. Either observer then calls
 * openDetail, which starts PhotoDetailActivity with a new Photo and closes this screen.
 */
package com.eldezo.wgxtwgxh.photodetail

import android.content.Intent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import appkit.db.core.DocumentItem
import com.app.ui.base.BaseVmActivity
import com.app.viewmodel.IdentityViewModel
import com.cyrotor.ui.FileSaveDialog
import com.eldezo.wgxtwgxh.camera.LogoAdapter
import com.google.gson.Gson
import com.photoscan.bean.Photo
import com.zs.scan.turing.R
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinViewModel

/**
 * Shows the pages of a new scan ("photos", "contentType") and saves them as a document: at the top
 * level, or inside a folder's (state 1) or sub-folder's (state 2) childrenJson; then opens its detail.
 */
class CardResultActivity : BaseVmActivity<IdentityViewModel>(), FileSaveDialog.SaveCallback {
    private lateinit var photo: Photo

    override fun getLayoutId() = R.layout.activity_card_result

    override fun createViewModel(): IdentityViewModel = koinViewModel()

    override fun initView() {
        photo = intent.getParcelableExtra("photos")!!
        findViewById<ViewPager2>(R.id.vp_pages).adapter = LogoAdapter().apply { setNewInstance(photo.paths) }
        findViewById<View>(R.id.iv_back).clickShakeLess { finish() }
        findViewById<View>(R.id.tv_save).clickShakeLess {
            FileSaveDialog(this, viewModel).also { it.saveCallback = this }.show(supportFragmentManager)
        }
    }

    override fun onSave(folderId: Int, folderList: MutableList<DocumentItem>, state: Int, parentIndex: Int, childIndex: Int,
                        allChildDatas: MutableList<DocumentItem>, selectedChildDatas: MutableList<DocumentItem>) {
        val now = System.currentTimeMillis()
        val doc = DocumentItem().apply {
            // The name is the type label followed by the time in milliseconds: type "card" at 1000
            // gives "card1000", and path takes the same string.
            name = photo.type + now
            path = name
            type = intent.getIntExtra("contentType", 0)
            category = photo.cardType
            imagesJson = Gson().toJson(photo.paths)
            createTime = now
            time = now
            level = state
        }
        if (state == 0) {
            viewModel.insertFile(doc, "save_id_insert")
            // The inserted row's id comes from fileSize, converted with toInt, and is passed to
            // openDetail as rootId.
            return viewModel.fileSize.observe(this) { openDetail(it.toInt(), doc) }
        }
        // Nested documents are not rows: they get an id of their own and the top-level row is rewritten.
        doc.id = (now % Int.MAX_VALUE).toInt()
        doc.parentId = folderId
        // State 1 appends to the folder's children. State 2 appends to the chosen sub-folder's
        // list and first serialises that list into the sub-folder.
        if (state == 1) allChildDatas.add(doc) else {
            selectedChildDatas.add(doc)
            // childIndex counts only folders among allChildDatas, so it is a position in the
            // filtered list, not in allChildDatas.
            allChildDatas.filter { it.isFolder }[childIndex].childrenJson = Gson().toJson(selectedChildDatas)
        }
        // This runs after the sub-folder's update, so the top-level JSON already carries the new
        // sub-folder content.
        folderList[parentIndex].childrenJson = Gson().toJson(allChildDatas)
        viewModel.updateFile(folderList[parentIndex], "save_update")
        // openDetail gets the folder id as rootId, not the document's own id.
        viewModel.keyEvent.observe(this) { openDetail(folderId, doc) }
    }

    private fun openDetail(rootId: Int, doc: DocumentItem) {
        // A level-0 document passes the inserted row id as its id, and a nested one passes the id
        // made in onSave; index is 0 and addTime is the save time.
        val photo = Photo(photo.paths, photo.type, photo.folderPath, photo.cardType, 0, doc.time, doc.name, doc.level,
            if (doc.level == 0) rootId else doc.id)
        // The "id" extra is the top-level id: the row id for state 0, the folder id otherwise.
        startActivity(Intent(this, PhotoDetailActivity::class.java).putExtra("id", rootId).putExtra("photos", photo))
        finish()
    }
}
