/*
 * Draws one string as a receipt item, with color, size, typeface and alignment on its own Paint;
 * height equals text size only when newLine is set, else 0.
 */
package com.nordador.mobilecashier.receipt_bitmap

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface

class DrawText(var text: String) : IDrawItem {
    private val paint: Paint
    var newLine = false

    init {
        paint = Paint()
    }

    override fun drawOnCanvas(canvas: Canvas?, x: Float, y: Float) {
        if (canvas != null) {
            val xx = getX(canvas, x)
            canvas.drawText(text, xx, getY(y), paint)
        }
    }

    private fun getY(y: Float): Float {
        // Ascent is negative, so the baseline drops until glyph tops meet y; e.g. ascent -20, y 10
        // gives baseline 30.
        return -paint.ascent() + y
    }

    private fun getX(canvas: Canvas, x: Float): Float {
        // CENTER and RIGHT ignore x and anchor at the canvas middle or right edge, as Paint aligns
        // the text around that point.
        return if (paint.textAlign == Paint.Align.CENTER) (canvas.width / 2).toFloat() else if (paint.textAlign == Paint.Align.RIGHT) canvas.width.toFloat() else x
    }

    override val height: Int
        get() = if (newLine) this.textSize.toInt() else 0

    var color: Int
        get() = paint.color
        set(color) {
            paint.color = color
        }

    var textSize: Float
        get() = paint.textSize
        set(textSize) {
            paint.textSize = textSize
        }

    var typeface: Typeface?
        get() = paint.typeface
        set(typeface) {
            paint.typeface = typeface
        }

    var align: Paint.Align
        get() = paint.textAlign
        set(align) {
            paint.textAlign = align
        }

}
