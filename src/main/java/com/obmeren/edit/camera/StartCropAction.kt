/*
 * Switches the edit activity into crop mode; CropAndSaveAction switches it back.
 */
package com.obmeren.edit.camera

import com.eldezo.wgxtwgxh.camera.PhotoEditActivity

/**
 * 开启裁切模式。
 */
class StartCropAction(private val activity: PhotoEditActivity) : () -> Unit {
    override fun invoke() {
        activity.isCropMode = true
    }
}
