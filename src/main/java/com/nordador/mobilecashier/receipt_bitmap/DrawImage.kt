/*
 * Draws one bitmap as a receipt item whose height is the bitmap's, shifted horizontally by the
 * alignment stored on its Paint.
 */
package com.nordador.mobilecashier.receipt_bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

class DrawImage(private val bitmap: Bitmap) : IDrawItem {
    private val paint: Paint

    init {
        paint = Paint()
    }

    override fun drawOnCanvas(canvas: Canvas?, x: Float, y: Float) {
        // A null canvas draws nothing.
        if (canvas != null)
            canvas.drawBitmap(bitmap, getX(canvas, x), getY(y), paint)
    }

    private fun getY(y: Float): Float {
        // y marks the image top; no text ascent applies to a bitmap.
        return y
    }

    private fun getX(canvas: Canvas, x: Float): Float {
        var newX = x
        // Offsets add the free width, halved by integer division for CENTER: canvas 384, bitmap
        // 200 adds 92, or 184 for RIGHT; LEFT keeps x.
        if (paint.textAlign == Paint.Align.CENTER)
            newX += ((canvas.width - bitmap.width) / 2).toFloat()
        else if (paint.textAlign == Paint.Align.RIGHT)
            newX += (canvas.width - bitmap.width).toFloat()
        return newX
    }

    var align: Paint.Align
        get() = paint.textAlign
        set(align) {
            paint.textAlign = align
        }

    override val height: Int
        get() = bitmap.height
}
