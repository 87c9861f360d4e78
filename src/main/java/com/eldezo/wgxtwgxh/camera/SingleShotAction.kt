package com.eldezo.wgxtwgxh.camera

/**
 * Switches to single shot (capture mode 1).
 */
internal class SingleShotAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    /**
     * Holds the activity strongly, so must not outlive it.
     */
    override fun invoke() {
        ComicCameraActivity.switchCaptureMode(activity, 1)
    }
}
