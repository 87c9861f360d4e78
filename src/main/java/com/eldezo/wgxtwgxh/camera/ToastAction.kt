package com.eldezo.wgxtwgxh.camera

internal class ToastAction(
    private val activity: ComicCameraActivity,
    private val msg: String
) : () -> Unit {
    override fun invoke() {
        // Shows the message as a toast.
        ComicCameraActivity.showToast(activity, msg)
    }
}
