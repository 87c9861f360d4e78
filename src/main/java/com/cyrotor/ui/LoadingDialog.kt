/*
 * Shows the loading layout with a progress counter that can be updated while it is open.
 */
package com.cyrotor.ui

import android.content.Context
import android.widget.TextView
import com.zs.scan.turing.R

/** A loading spinner; updateProgress shows "done/total" under it. */
class LoadingDialog(val mContext: Context, val type: Int = 0) : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_loading

    fun updateProgress(progress: Int, total: Int) {
        // Before the view exists the update is dropped; for example, 3 of 10 shows "3/10".
        view?.findViewById<TextView>(R.id.tv_progress)?.text = "$progress/$total"
    }
}
