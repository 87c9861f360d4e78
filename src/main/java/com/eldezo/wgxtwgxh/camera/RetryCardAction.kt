/*
 * Wraps refreshCards with the fixed argument 2 as a no-argument function value.
 */
package com.eldezo.wgxtwgxh.camera

class RetryCardAction(private val activity: ComicCameraActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshCards(2)
    }
}
