/*
 * Crops the pager's current image to the overlay frame and saves it as a new PNG. It points the
 * current page's path at that file in both photo lists, redraws that page, and then leaves crop
 * mode.
 */
package com.obmeren.edit.camera

import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.zs.scan.turing.R
import common.image.util.BitmapUtils
import toolkit.file.storage.FileUtil
import com.eldezo.wgxtwgxh.camera.PhotoEditActivity

/**
 * 裁切当前图片并写回本地与列表。
 */
class CropAndSaveAction(private val activity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        val overlayRect = activity.findViewById<FrameOverlayView>(R.id.overlay_view).frameRect
        val bmp = activity.findViewById<CropView>(R.id.crop_view).crop(overlayRect)
        val f = FileUtil.create(activity, System.currentTimeMillis().toString() + ".png")
        // Only a successful save recycles the bitmap and swaps the paths. If the save fails, the
        // old paths stay and crop mode still ends below.
        if (BitmapUtils.saveBitmap(bmp, f)) {
            bmp.recycle()
            if (activity.resultPhoto != null
            ) {
                activity.resultPhoto!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                    f.absolutePath
            }
            activity.photo!!.paths!![activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem] =
                f.absolutePath
            activity.imageAdapter!!.notifyItemChanged(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem)
        }
        activity.isCropMode = false
    }
}
