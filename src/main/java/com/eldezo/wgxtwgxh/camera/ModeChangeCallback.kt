/*
 * Handles confirmation of a mode-change dialog by type code: type 4 closes the activity, and every
 * other type discards captured pages and then shows a toast, rebuilds the camera setup or changes
 * the layout.
 */
package com.eldezo.wgxtwgxh.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import scankit.widget.dialog.ConfirmDialog
import app.common.util.ToastUtils
import com.zs.scan.turing.R

internal class ModeChangeCallback(
    private val type: Int,
    private val activity: ComicCameraActivity,
    private val textIndex: Int
) : ConfirmDialog.Listener {
    override fun onConfirm() {
        // Type 4 closes the screen; the pages are not discarded first.
        when (type) {
            4 -> activity.finish()
            else -> {
                // Every other type discards the pages taken before any branch below runs.
                ComicCameraActivity.discardPages(activity)
                // Type 0 skips this branch. Types 1, 2 and 3 reach it only when scanMode is not 1,
                // and type 1 gets a different message from the others.
                if (type != 0 && activity.scanMode != 1) {
                    ToastUtils.showToast(
                        if (type == 1) "启用单张拍摄" else "启用多张拍摄"
                    )
                } else if (type == 0) {
                    // Rebuilds preview, capture mode and shutter in this order with the same
                    // textIndex.
                    ComicCameraActivity.setupCameraPreview(activity, textIndex)
                    ComicCameraActivity.setupCaptureMode(activity, textIndex)
                    ComicCameraActivity.setupShutterButton(activity, textIndex)
                } else if (type == 3) {
                    // Reached only for type 3 with scanMode 1; type 3 with scanMode 2 shows the
                    // toast instead.
                    activity.findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
                    activity.findViewById<LinearLayout>(R.id.ly_camera).visibility = View.GONE
                }
            }
        }
    }
}
