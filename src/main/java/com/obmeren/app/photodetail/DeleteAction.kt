/*
 * After confirmation, drops the chosen items from the detail screen's items and rebuilds the
 * Photo's paths from what remains. It then either deletes the document or refreshes the adapter,
 * the title bar and the stored images.
 */
package com.obmeren.app.photodetail

import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import scankit.widget.dialog.ConfirmDialog

/** Deletes the chosen pages and saves the rest; when none remain, deletes the document. */
class DeleteAction(private val photoDetail: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        ConfirmDialog(photoDetail, "温馨提示", "确定删除选中的图片吗？", true).apply {
            setOnConfirm {
                photoDetail.items.removeAll { it.isChoose }
                val photo = photoDetail.photo!!
                // Rebuilt after removeAll, so paths lists only the pages left, in their order.
                photo.paths = ArrayList(photoDetail.items.map { it.path })
                // An empty list means no page remains, so the document itself is deleted instead
                // of saved.
                if (photo.paths!!.isEmpty()) {
                    photoDetail.deleteDocument()
                } else {
                    photoDetail.photoAdapter.setNewData(photo.paths)
                    photoDetail.initTitleBar()
                    photoDetail.saveImages(photo.paths!!)
                }
            }
        }.show()
    }
}
