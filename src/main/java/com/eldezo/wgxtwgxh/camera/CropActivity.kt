package com.eldezo.wgxtwgxh.camera

import android.content.Intent
import android.view.View
import com.app.ui.base.BaseActivity
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.photoscan.bean.Photo
import com.zs.scan.turing.R
import common.image.util.BitmapUtils
import toolkit.file.storage.FileUtil

/** Crops the page at the Photo's index ("photo", paths with a file:// prefix); answers "croppedImages" and "selectedIndex". */
class CropActivity : BaseActivity() {
    private lateinit var photo: Photo

    override fun getLayoutId() = R.layout.activity_crop

    override fun initView() {
        photo = intent.getParcelableExtra("photo")!!
        findViewById<CropView>(R.id.crop_view).setFilePath(photo.paths!![photo.index].substringAfter("://"))
        findViewById<View>(R.id.iv_back).clickShakeLess { finish() }
        findViewById<View>(R.id.tv_confirm).clickShakeLess {
            // The name is the current time in milliseconds plus "_c.jpg", so each confirm writes a
            // fresh file rather than reusing the source path.
            val file = FileUtil.create(this, "${System.currentTimeMillis()}_c.jpg")
            BitmapUtils.saveBitmap(findViewById<CropView>(R.id.crop_view).crop(findViewById<FrameOverlayView>(R.id.overlay_view).frameRect), file)
            // The slot is replaced in place, so the list returned below carries every other page
            // unchanged.
            photo.paths!![photo.index] = "file://" + file.path
            setResult(RESULT_OK, Intent().putStringArrayListExtra("croppedImages", photo.paths).putExtra("selectedIndex", photo.index))
            finish()
        }
    }
}
