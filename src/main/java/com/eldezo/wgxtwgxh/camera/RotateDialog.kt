/*
 * setData stores the paths and callback, resets the angle and previews the page at the given
 * index. Each rotate tap adds 90 degrees to the preview. Confirm rotates every stored path by that
 * one angle, saves each to a new file and hands the new paths, in the same order, to the callback;
 * the angle is shared by all pages.
 */
package com.eldezo.wgxtwgxh.camera

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zs.scan.turing.R
import common.image.util.BitmapUtils
import toolkit.file.storage.FileUtil

/** Turns the pages by quarter turns; confirm writes the turned pages as new files. */
class RotateDialog(private val activity: Activity) : Dialog(activity) {
    private var paths: List<String> = emptyList()
    private var degrees = 0f
    private var callback: ((ArrayList<String>) -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_rotate)
        findViewById<View>(R.id.tv_rotate).setOnClickListener {
            // Wraps at a full turn: 270 + 90 gives 0, so the angle stays at 0, 90, 180 or 270.
            degrees = (degrees + 90) % 360
            findViewById<ImageView>(R.id.iv_rotate).rotation = degrees
        }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // File names join the time, "_r" and the page's position, so pages written in the same
            // millisecond still get distinct names.
            callback?.invoke(ArrayList(paths.mapIndexed { i, path ->
                FileUtil.create(activity, "${System.currentTimeMillis()}_r$i.jpg").also { BitmapUtils.saveBitmap(BitmapUtils.rotate(path, degrees), it) }.path
            }))
        }
    }

    fun setData(paths: ArrayList<String>?, index: Int, callback: (ArrayList<String>) -> Unit) {
        this.paths = paths.orEmpty()
        this.callback = callback
        // Reset here so an angle from an earlier use of this dialog does not carry over to a new
        // set of pages.
        degrees = 0f
        findViewById<ImageView>(R.id.iv_rotate).rotation = 0f
        // getOrNull gives null for an index outside the list, so Glide gets a null model instead
        // of an exception.
        Glide.with(activity).load(this.paths.getOrNull(index)).into(findViewById<ImageView>(R.id.iv_rotate))
    }
}
