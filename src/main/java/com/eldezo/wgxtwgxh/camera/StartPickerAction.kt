package com.eldezo.wgxtwgxh.camera

import android.content.Intent

internal class StartPickerAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    override fun invoke() {
        // The picker receives the current toggle flag, multi-photo flag, scan mode and card type as extras
        // read at launch time.
        val intent = Intent(activity, PhotoPickerActivity::class.java)
            .putExtra("isagin", activity.againMode)
            .putExtra("isSelectorqNumber", activity.allowedPages)
            .putExtra("contentType", activity.scanMode)
            .putExtra("cardType", activity.cardType)
        // Request code 700 identifies this picker's result in the activity's result handling, so
        // the two must match.
        activity.startActivityForResult(intent, 700)
    }
}
