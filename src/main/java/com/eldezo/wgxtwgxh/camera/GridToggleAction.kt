/*
 * Toggles the camera grid overlay: the grid icon's selected state picks the new icon and the
 * grid's visibility, and that state is flipped last.
 */
package com.eldezo.wgxtwgxh.camera

import android.view.View
import android.widget.ImageView

import com.scanui.widget.CameraGridView
import com.zs.scan.turing.R

internal class GridToggleAction(
    private val activity: ComicCameraActivity
) : () -> Unit {
    override fun invoke() {
        // Each step reads the selection from before the toggle: selected hides the grid,
        // unselected shows it.
        val icon = if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected)
            2131492882 else 2131492881
        activity.findViewById<ImageView>(R.id.iv_cameta_gril).setImageResource(icon)
        activity.findViewById<CameraGridView>(R.id.gridview).visibility =
            if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) View.GONE else View.VISIBLE
        // Flipping earlier would invert both the icon and the visibility chosen above.
        activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
            !activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
    }
}
