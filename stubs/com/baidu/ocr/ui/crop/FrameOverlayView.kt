// Replacement for the OCR UI module's FrameOverlayView (not served): a frame that a drag moves.
package com.baidu.ocr.ui.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class FrameOverlayView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }
    private var lastX = 0f
    private var lastY = 0f

    /** Starts as the middle of the view, inset by a tenth on each side. */
    val frameRect = Rect()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        frameRect.set(w / 10, h / 10, w - w / 10, h - h / 10)
    }

    override fun onDraw(canvas: Canvas) = canvas.drawRect(frameRect, paint)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            frameRect.offset((event.x - lastX).toInt(), (event.y - lastY).toInt())
            invalidate()
        }
        lastX = event.x
        lastY = event.y
        return true
    }
}
