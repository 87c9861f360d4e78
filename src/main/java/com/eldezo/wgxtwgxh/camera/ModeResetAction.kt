package com.eldezo.wgxtwgxh.camera

/**
 * Passes scan mode 3 to the activity's shared persist-and-notify routine when invoked.
 */
internal class ModeResetAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    override fun invoke() {
        ComicCameraActivity.persistScanModeAndNotify(activity, 3)
    }
}
