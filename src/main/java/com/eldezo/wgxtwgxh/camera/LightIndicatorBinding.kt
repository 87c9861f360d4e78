/*
 * Serves as an observable Int property delegate that updates the flash indicator icon after each
 * assignment of a flash mode.
 */
package com.eldezo.wgxtwgxh.camera

import android.widget.ImageView
import androidx.camera.core.ImageCapture

import com.zs.scan.turing.R

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class LightIndicatorBinding(
    initialValue: Int,
    private val activity: ComicCameraActivity
) : ObservableProperty<Int>(initialValue) {

    /**
     * Runs after every set, even when the value is unchanged; the constructor's initial value does
     * not trigger it, so the icon is not set until the first assignment.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        // Flash on selects the first drawable; any other mode selects the second.
        val resId = if (newValue == ImageCapture.FLASH_MODE_ON) 2131492883 else 2131492884
        activity.findViewById<ImageView>(R.id.iv_cameta_light).setImageResource(resId)
    }
}
