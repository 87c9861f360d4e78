/*
 * Acts as a no-argument callback that starts the camera screen for a result so more pages can be
 * added to the current photo. It passes how many more may be taken so the total stays at most 20,
 * and shows a toast instead once 20 exist.
 */
package com.obmeren.app.photodetail

import com.eldezo.wgxtwgxh.photodetail.PhotoDetailActivity
import android.content.Intent
import com.eldezo.wgxtwgxh.camera.ComicCameraActivity
import app.common.util.ToastUtils

/** Launches the camera to append more pages to the current photo, capped at 20. */
class PhotoDetailAddLauncher(private val photoDetail: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        addPhotos()
    }

    fun addPhotos() {
        // Photo and its paths are force-unwrapped, so this throws if either is null; for example,
        // 17 pages lets 3 more be taken.
        if (photoDetail.photo!!.paths!!.size < 20) {
            photoDetail.startActivityForResult(
                Intent(photoDetail, ComicCameraActivity::class.java)
                    .putExtra("contentType", photoDetail.contentType)
                    .putExtra("isagin", 2)
                    .putExtra(
                        "isSelectorqNumber",
                        20 - photoDetail.photo!!.paths!!.size
                    )
                    .putExtra("cardType", photoDetail.scanMode),
                600
            )
        } else {
            ToastUtils.show("当前已有20张图片，不可继续添加")
        }
    }
}
