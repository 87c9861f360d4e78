/*
 * Keeps the activity's image capture target rotation in step with how the device is held, so
 * captured images come out upright.
 */
package com.eldezo.wgxtwgxh.camera

import android.view.OrientationEventListener
import android.view.Surface

class CameraOrientationListener(private val activity: ComicCameraActivity) :
    OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        // Map the device orientation to the rotation used for captured images
        val rotation = when (orientation) {
            in 45..134 -> Surface.ROTATION_270
            in 135..224 -> Surface.ROTATION_180
            in 225..314 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        // Nothing is set while imageCapture is null. For example, orientation 100 falls in 45..134
        // and sets ROTATION_270.
        activity.imageCapture?.targetRotation = rotation
    }
}
