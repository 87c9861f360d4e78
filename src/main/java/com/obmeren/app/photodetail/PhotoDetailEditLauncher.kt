/*
 * Acts as a no-argument callback that opens the photo editor for a result with request code 1008,
 * passing the current photo, content type, scan mode and an edit flag.
 */
package com.obmeren.app.photodetail

import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import android.content.Intent
import com.eldezo.wgxtwgxh.camera.PhotoEditActivity

/** Opens the editor with the current photo. */
class PhotoDetailEditLauncher(private val photoDetail: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        openEditor()
    }

    fun openEditor() {
        photoDetail.startActivityForResult(
            Intent(photoDetail, PhotoEditActivity::class.java)
                .putExtra("photos", photoDetail.photo)
                .putExtra("contentType", photoDetail.contentType)
                .putExtra("cardType", photoDetail.scanMode)
                .putExtra("isEdit", true),
            1008
        )
    }
}
