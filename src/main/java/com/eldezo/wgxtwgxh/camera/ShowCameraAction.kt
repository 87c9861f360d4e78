/*
 * When no pages exist yet, choosing a card position marks it selected in the adapter, switches the
 * activity to that card's type, and shows the camera layout and the back label.
 */
package com.eldezo.wgxtwgxh.camera

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zs.scan.turing.R

/**
 * Click action for one card position; it does nothing unless the activity's pageCount is 0.
 */
class ShowCameraAction(
    private val activity: ComicCameraActivity,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        if (activity.pageCount == 0) {
            activity.cardTypeAdapter.onItemSelected(position)
            // Throws if position is outside items or the chosen item's type is null.
            val type = activity.cardTypeAdapter.items[position].type!!
            activity.apply {
                updateCardType(type)
                showCamera()
                findViewById<LinearLayout>(R.id.ly_camera).apply {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.tv_card_back).apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

}
