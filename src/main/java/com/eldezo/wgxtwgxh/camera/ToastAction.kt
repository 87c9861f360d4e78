package com.eldezo.wgxtwgxh.camera

internal class ToastAction(
    private val activity: ComicCameraActivity,
    private val msg: String
) : () -> Unit {
    override fun invoke() {
        // Invokes the activity's countdown check with the message.
        ComicCameraActivity.isCountdownTriggered(activity, msg)
    }
}
