package com.eldezo.wgxtwgxh.camera

/**
 * Passes scan mode 1 to the shared persist-and-notify routine.
 */
internal class ModeMultiResetAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    override fun invoke() {
        ComicCameraActivity.persistScanModeAndNotify(activity, 1)
    }
}
