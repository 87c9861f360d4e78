package com.cyrotor.ui

import android.view.Gravity
import android.view.ViewGroup

/** A BaseDialog laid out full width at the bottom of the screen. */
abstract class BaseBottomDialog : BaseDialog() {

    override fun onStart() {
        super.onStart()
        // The window exists by onStart; without a dialog nothing is changed.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
