/*
 * Requests permissions from the activity and passes StartPickerAction, which opens the photo
 * picker, as the action.
 */
package com.eldezo.wgxtwgxh.camera

import app.navigation.core.requestPermissions

internal class PickerLaunchAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    override fun invoke() {
        activity.requestPermissions(StartPickerAction(activity))
    }
}
