/*
 * Draws two vertical and two horizontal white lines that split the view into a 3 by 3 grid.
 */
package com.scanui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Thirds lines over the camera preview. */
class CameraGridView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.WHITE; strokeWidth = 2f }

    override fun onDraw(canvas: Canvas) {
        for (i in 1..2) {
            // At width 900, i = 1 and 2 give x = 300 and 600; dividing by 3f keeps fractions of a
            // pixel.
            canvas.drawLine(width * i / 3f, 0f, width * i / 3f, height.toFloat(), paint)
            canvas.drawLine(0f, height * i / 3f, width.toFloat(), height * i / 3f, paint)
        }
    }
}
