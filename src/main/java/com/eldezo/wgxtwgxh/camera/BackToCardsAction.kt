package com.eldezo.wgxtwgxh.camera

/**
 * Switches back to the card list (capture mode 3).
 */
internal class BackToCardsAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    override fun invoke() {
        // With pages taken, this asks before switching.
        ComicCameraActivity.switchCaptureMode(activity, 3)
    }
}
