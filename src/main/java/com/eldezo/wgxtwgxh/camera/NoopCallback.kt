package com.eldezo.wgxtwgxh.camera

import appkit.dialog.core.ConfirmDialog

/**
 * Listener whose completion does nothing; the type argument is stored but never read.
 */
internal class NoopCallback(
    private val type: Int
) : ConfirmDialog.FileOperationListener {
    override fun onComplete() = Unit // no-op
}
