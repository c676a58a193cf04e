/*
 * Launches BarcodeFinderActivity with the intent that SunmiScanContract builds and calls its
 * onPreviewFrame with hand-made NV21 frames the size of the shadow camera's preview. A blank frame
 * must leave the activity running. The same frame with a Code 128 barcode drawn into its middle
 * must finish it, with a result that the contract parses back into the encoded text.
 */
package com.nordador.mobilecashier.activity

import android.hardware.Camera
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.nordador.mobilecashier.sunmi.SunmiScanContract
import com.nordador.mobilecashier.sunmi.SunmiScanOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class BarcodeFinderActivityTest {
    @Test
    fun aPreviewFrameWithABarcodeReturnsItsTextToTheScanContract() {
        val contract = SunmiScanContract()
        val intent = contract.createIntent(ApplicationProvider.getApplicationContext(), SunmiScanOptions())
        val activity = Robolectric.buildActivity(BarcodeFinderActivity::class.java, intent).setup().get()
        val camera = Camera.open()
        val size = camera.parameters.previewSize

        // NV21: a luminance plane (white, with the barcode in the middle) and the colour plane
        val frame = ByteArray(size.width * size.height * 3 / 2) { -1 }
        // A frame of all 0xFF bytes is plain white luminance, holds no barcode and must not finish
        // the activity.
        activity.onPreviewFrame(frame, camera)
        assertFalse(activity.isFinishing)

        // The code is rendered at half the preview's width and height; set matrix cells are the
        // black modules.
        val code = Code128Writer().encode("PM01250101", BarcodeFormat.CODE_128, size.width / 2, size.height / 2)
        for (y in 0 until code.height) for (x in 0 until code.width) {
            // Adding a quarter of the width and height centres the half-size code; black modules
            // get luminance 0 at row y + h/4, column x + w/4, and the colour plane after width *
            // height bytes is left as it is.
            if (code.get(x, y)) frame[(y + size.height / 4) * size.width + x + size.width / 4] = 0
        }
        activity.onPreviewFrame(frame, camera)
        assertTrue(activity.isFinishing)
        // The contract turns the activity's result code and intent back into a scan result.
        val result = contract.parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals("PM01250101", result!!.contents)
    }
}
