package com.eldezo.wgxtwgxh.camera

internal class PermissionResetAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    /**
     * Starts the camera preview once the permission is granted.
     */
    override fun invoke() {
        ComicCameraActivity.startPreview(activity)
    }
}
