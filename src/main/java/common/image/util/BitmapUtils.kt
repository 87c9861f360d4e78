package common.image.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Base64
import java.io.File

object BitmapUtils {
    /** Writes [bitmap] as PNG or JPEG (by the file's extension); false when it fails. */
    fun saveBitmap(bitmap: Bitmap, file: File): Boolean = try {
        file.outputStream().use {
            // Quality 90 only affects JPEG; PNG ignores it. The extension check is case-sensitive,
            // so "photo.PNG" is written as JPEG.
            bitmap.compress(if (file.extension == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
        }
    } catch (e: Exception) {
        // Any exception, a missing folder included, gives false instead of propagating.
        false
    }

    fun rotate(path: String, degrees: Float): Bitmap {
        val src = decode(path)
        // Filtering is on; the new bitmap takes the rotated bounds, so 90 degrees turns 40x30 into
        // 30x40.
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, Matrix().apply { postRotate(degrees) }, true)
    }

    /** [brightness] is added to each channel after [contrast] scales it around the middle grey. */
    fun filter(path: String, brightness: Float, contrast: Float, saturation: Float): Bitmap {
        val src = decode(path)
        // Keeps middle grey fixed: contrast 1.5 with brightness 0 gives shift -64, and 1.5*128-64
        // = 128.
        val shift = brightness + 128 * (1 - contrast)
        val matrix = ColorMatrix().apply { setSaturation(saturation) }
        // postConcat puts saturation first, then the contrast scale and shift; alpha passes
        // through unchanged.
        matrix.postConcat(ColorMatrix(floatArrayOf(contrast, 0f, 0f, 0f, shift, 0f, contrast, 0f, 0f, shift, 0f, 0f, contrast, 0f, shift, 0f, 0f, 0f, 1f, 0f)))
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(src, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        return out
    }

    /** Read whole, then decoded (no file descriptor is handed to the decoder). */
    fun decode(path: String): Bitmap = File(path).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /** The file's bytes as base64, the form the recognition and upload services take. */
    fun toBase64(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
}
