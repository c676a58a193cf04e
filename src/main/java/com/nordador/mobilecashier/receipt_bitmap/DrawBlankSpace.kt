package com.nordador.mobilecashier.receipt_bitmap

import android.graphics.Canvas

/**
 * Only reserves height pixels of vertical space in the layout.
 */
class DrawBlankSpace(override val height: Int) : IDrawItem {

    //  Blank space draws nothing on the canvas
    override fun drawOnCanvas(canvas: Canvas?, x: Float, y: Float) {}
}
