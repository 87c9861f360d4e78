/*
 * Dialog listener whose confirm handler does nothing, whatever type it holds.
 */
package com.eldezo.wgxtwgxh.camera

import scankit.widget.dialog.ConfirmDialog

internal class NoopCallback(
    private val type: Int
) : ConfirmDialog.Listener {
    override fun onConfirm() = Unit // no-op
}
