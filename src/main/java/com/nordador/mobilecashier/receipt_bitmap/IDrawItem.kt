/*
 * Contract for receipt items: draw at a position and report vertical height.
 */
package com.nordador.mobilecashier.receipt_bitmap

import android.graphics.Canvas

interface IDrawItem {
    fun drawOnCanvas(canvas: Canvas?, x: Float, y: Float)
    val height: Int
}
