/*
 * setTransformation stores a bitmap transformation, and loadImage applies it after a centre crop.
 */
package com.eldezo.wgxtwgxh.pet

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop

/** An image view that loads a URL through Glide with the transformation set on it. */
class TransformImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * Defaults to CenterCrop, so without a call to setTransformation the load centre-crops twice,
     * with the same result as once.
     */
    private var transformation: Transformation<Bitmap> = CenterCrop()

    fun setTransformation(transformation: Transformation<Bitmap>) {
        this.transformation = transformation
    }

    fun loadImage(url: String, size: Int) {
        // override(size) asks Glide for a size-by-size target; a transformation set later affects
        // only loads started after it.
        Glide.with(this).load(url).override(size).transform(CenterCrop(), transformation).into(this)
    }
}
