package com.obmeren.app.photodetail

import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import com.cyrotor.ui.PhotoShareDialog
import java.io.File
import app.navigation.core.ActivityNavigator

/** Shows the photo's option dialog and dispatches the chosen option back to the detail screen. */
class PhotoDetailPickAction(private val photoDetail: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        showChildDialog()
    }

    fun showChildDialog() {
        val photo = photoDetail.photo!!
        photoDetail.shareDialog = PhotoShareDialog(photoDetail, photo.name)
        photoDetail.shareDialog!!.show(photoDetail.supportFragmentManager)
        photoDetail.shareDialog!!.setCallback(object : PhotoShareDialog.Callback {
            override fun onSelected(key: Int, content: String) {
                // Keys 0 and 1 export as a PDF or to the gallery, key 3 renames to the typed name,
                // and key 2 opens the photo's files.
                when (key) {
                    0 -> photoDetail.checkPermissionAndExport(1)
                    1 -> photoDetail.checkPermissionAndExport(2)
                    3 -> photoDetail.updateName(content)
                    2 -> {
                        // Throws if the photo or its paths are null.
                        val photoPaths = photoDetail.photo!!.paths!!
                        // A single page goes through openFile and several go through openFiles; an
                        // empty list also takes the openFiles branch.
                        if (photoPaths.size == 1) {
                            ActivityNavigator.openFile(photoDetail, File(photoDetail.photo!!.paths!!.get(0)))
                        } else {
                            val files = ArrayList<File>()
                            for (i in 0 until photoDetail.photo!!.paths!!.size) {
                                files.add(File(photoDetail.photo!!.paths!!.get(i)))
                            }
                            ActivityNavigator.openFiles(photoDetail, files)
                        }
                    }
                }
            }
        })
    }
}
