/*
 * Each draw paints a light gray full circle and over it an orange arc whose sweep is the progress
 * times 3.6 degrees.
 */
package com.zm.module.wallpaper.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top as the progress (0 to 100) grows. */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6 * resources.displayMetrics.density
    }
    private val oval = RectF()

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        // Inset by half the stroke so the stroke is not clipped at the view's edges.
        oval.set(half, half, width - half, height - half)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.rgb(255, 87, 34)
        // Starts at -90 degrees, the top; progress 25 sweeps 90 degrees, ending at three o'clock.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
