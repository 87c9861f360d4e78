// Replacement for the OCR UI module's CropView (not served): shows an image and crops it.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.io.File

class CropView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var bitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_XY
    }

    fun setFilePath(path: String) {
        bitmap = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        setImageBitmap(bitmap)
    }

    /** The part of the image under [rect], given in this view's coordinates. */
    fun crop(rect: Rect): Bitmap {
        val b = bitmap!!
        val sx = b.width / width.coerceAtLeast(1).toFloat()
        val sy = b.height / height.coerceAtLeast(1).toFloat()
        val l = (rect.left * sx).toInt().coerceIn(0, b.width - 1)
        val t = (rect.top * sy).toInt().coerceIn(0, b.height - 1)
        return Bitmap.createBitmap(b, l, t, (rect.width() * sx).toInt().coerceIn(1, b.width - l),
            (rect.height() * sy).toInt().coerceIn(1, b.height - t))
    }
}
