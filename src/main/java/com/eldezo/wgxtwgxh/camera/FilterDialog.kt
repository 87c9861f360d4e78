/*
 * Shows a radio group of colour presets; setFilePathAndShow checks the button at the position the
 * cache returns for the first path. Confirm maps the checked button's position to the PRESETS
 * entry of the same index and passes both to the listener after dismissing. The order of the
 * group's children must therefore match PRESETS.
 */
package com.eldezo.wgxtwgxh.camera

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import com.zs.scan.turing.R

/** Colour presets for the pages; opens on the preset that made the first page (the editor records it). */
class FilterDialog(private val cache: FilterCacheManager, activity: Activity) : Dialog(activity) {
    private var listener: OnFilterAppliedListener? = null
    private val group: RadioGroup

    interface OnFilterAppliedListener {
        /**
         * selectedIndex is the preset's position in PRESETS.
         */
        fun onFilterApplied(colorFilterParams: ColorFilterParams, selectedIndex: Int)
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_filter)
        group = findViewById(R.id.rg_filter)
        findViewById<android.view.View>(R.id.tv_confirm).setOnClickListener {
            // Position among the group's children, not the view id, selects the preset: the third
            // child gives PRESETS[2], black and white.
            val index = group.indexOfChild(findViewById<RadioButton>(group.checkedRadioButtonId))
            dismiss()
            listener?.onFilterApplied(PRESETS[index], index)
        }
    }

    fun setOnFilterAppliedListener(listener: OnFilterAppliedListener) {
        this.listener = listener
    }

    fun setFilePathAndShow(paths: List<String>) {
        // cache.get receives the first path, or null for an empty list, and its result is used as
        // a child position, so it must lie within the group's children.
        group.check(group.getChildAt(cache.get(paths.firstOrNull())).id)
    }

    companion object {
        /** Original, brighter, black and white, vivid. */
        val PRESETS = listOf(ColorFilterParams(), ColorFilterParams(40f, 1.1f), ColorFilterParams(saturation = 0f), ColorFilterParams(0f, 1.2f, 1.6f))
    }
}
