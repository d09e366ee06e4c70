/*
 * Draws a two-tone ring at each of up to two points. updateLandmarks stores the points and
 * invalidates the view, then onDraw draws a ring for every point that is not null.
 */
package com.alridex.slimefluids.models_init

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

class HandLandmarksView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Drawn as canvas pixel coordinates with no scaling, so callers must give points in this
     * view's space; null hides that ring.
     */
    private var indexTipFirstHand: PointF? = null
    private var indexTipSecondHand: PointF? = null

    private val paintOuter = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 12f
        isAntiAlias = true
    }

    private val paintInner = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 12f
        isAntiAlias = true
    }

    private val paintRed = Paint().apply {
        color = Color.RED
        style = Paint.Style.STROKE
        strokeWidth = 10f
    }
    private val paintGreen = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 10f
    }

    // Method to update the landmarks
    fun updateLandmarks(indexTipFirstHand: PointF?, indexTipSecondHand: PointF?) {
        this.indexTipFirstHand = indexTipFirstHand
        this.indexTipSecondHand = indexTipSecondHand
        invalidate() // Redraw the view
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        indexTipFirstHand?.let {
            // Each 12-wide stroke is centred on its radius: white covers 24 to 36, then black
            // covers 19 to 31 on top, so white shows only from 31 to 36.
            canvas.drawCircle(it.x, it.y, 30f, paintOuter) // Outer circle
            canvas.drawCircle(it.x, it.y, 25f, paintInner) // Inner circle
        }

        indexTipSecondHand?.let {
            // Same radii with the paints swapped, so this ring shows black outside and white
            // inside.
            canvas.drawCircle(it.x, it.y, 30f, paintInner) // Outer circle
            canvas.drawCircle(it.x, it.y, 25f, paintOuter) // Inner circle
        }
    }

}
