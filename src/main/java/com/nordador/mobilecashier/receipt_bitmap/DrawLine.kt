/*
 * Draws a fixed-length horizontal line as a receipt item of height 6, placed horizontally by the
 * alignment and color held on its Paint.
 */
package com.nordador.mobilecashier.receipt_bitmap

import android.graphics.Canvas
import android.graphics.Paint

class DrawLine(private val size: Float) : IDrawItem {
    private val paint: Paint = Paint()

    override fun drawOnCanvas(canvas: Canvas?, x: Float, y: Float) {
        val leftX = if (canvas != null) getX(canvas, x) else null
        if (canvas != null && leftX != null)
            // The line sits at y + 5, inside the 6 pixels this item reports.
            canvas.drawLine(leftX.toFloat(), y + 5, leftX + size, y + 5, paint)
    }

    private fun getX(canvas: Canvas, x: Float): Float {
        var newX = x
        // e.g. canvas 384, size 100: CENTER adds 142, RIGHT adds 284 to x.
        if (paint.textAlign === Paint.Align.CENTER)
            newX += (canvas.width - size) / 2
        else if (paint.textAlign === Paint.Align.RIGHT)
            newX += canvas.width - size
        return newX
    }

    override val height: Int
        get() = 6

    var color: Int
        get() = paint.color
        set(color) {
            paint.color = color
        }

    var align: Paint.Align
        get() = paint.textAlign
        set(align) {
            paint.textAlign = align
        }

}
