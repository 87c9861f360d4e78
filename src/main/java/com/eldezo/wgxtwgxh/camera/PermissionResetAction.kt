package com.eldezo.wgxtwgxh.camera

internal class PermissionResetAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    /**
     * Delegates permission-state reset to the activity.
     */
    override fun invoke() {
        ComicCameraActivity.resetPermissionState(activity)
    }
}
