package com.eldezo.wgxtwgxh.camera

/** Brightness -100..100 (added to each channel), contrast and saturation as factors (1 = unchanged). */
data class ColorFilterParams(val brightness: Float = 0f, val contrast: Float = 1f, val saturation: Float = 1f, val sharpness: Float = 0f)

/** The filter the editor applies: the parameters and the chosen preset. */
data class ColorParamsBean(val brightness: Float, val contrast: Float, val saturation: Float, val sharpness: Float, val selectedIndex: Int)

/** The preset last applied to each page, so the filter dialog reopens on it. */
class FilterCacheManager {
    private val presets = HashMap<String, Int>()

    /**
     * A page never put, or a null path, gives preset 0.
     */
    fun get(path: String?) = presets[path] ?: 0

    fun put(path: String, preset: Int) {
        // A later put for the same path replaces the earlier preset.
        presets[path] = preset
    }
}
