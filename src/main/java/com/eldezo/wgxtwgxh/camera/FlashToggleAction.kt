/*
 * Switches the activity's flash between off and on and applies it to the image capture use case;
 * auto or any other mode becomes off.
 */
package com.eldezo.wgxtwgxh.camera

import androidx.camera.core.ImageCapture

internal class FlashToggleAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    override fun invoke() {
        activity.flashState =
            if (activity.flashState == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON
            else ImageCapture.FLASH_MODE_OFF
        // When imageCapture is null the mode is not applied, but flashState has already changed.
        activity.imageCapture?.flashMode = activity.flashState
    }
}
