package com.obmeren.app.photodetail

import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import com.cyrotor.ui.PhotoChildListener
import java.io.File
import app.navigation.core.ActivityNavigator

/** Shows the photo's option dialog and dispatches the chosen option back to the detail screen. */
class PhotoDetailPickAction(private val photoDetail: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        showChildDialog()
    }

    fun showChildDialog() {
        val photo = photoDetail.photo!!
        photoDetail.childListener = PhotoChildListener(photoDetail, photo.name)
        photoDetail.childListener!!.show(photoDetail.supportFragmentManager)
        photoDetail.childListener!!.setCallback(object : PhotoChildListener.Callback {
            override fun onSelected(key: Int, content: String) {
                // Keys 0 and 1 start capture in modes 1 and 2, key 3 passes the content string on,
                // and key 2 opens the photo's files.
                when (key) {
                    0 -> photoDetail.startCapture(1)
                    1 -> photoDetail.startCapture(2)
                    3 -> photoDetail.handleChildResult(content)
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
