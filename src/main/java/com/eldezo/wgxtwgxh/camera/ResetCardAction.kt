/*
 * Wraps the activity's resetCard call as a no-argument function value.
 */
package com.eldezo.wgxtwgxh.camera

class ResetCardAction(private val activity: ComicCameraActivity) : () -> Unit {
    override fun invoke() {
        activity.resetCard()
    }
}
