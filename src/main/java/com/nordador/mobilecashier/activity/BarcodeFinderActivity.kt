package com.nordador.mobilecashier.activity

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.nordador.mobilecashier.R

/**
 * The in-app barcode scanner that SunmiScanOptions starts: the camera preview on surface_view and a
 * zxing decode of each preview frame inside the finder box (the middle three quarters of the
 * frame). The first text read goes back in the extra "Barcode" with RESULT_FIRST_USER, a code that
 * SunmiScanIntentResult accepts; backing out returns RESULT_CANCELED with no data.
 */
@Suppress("DEPRECATION")
class BarcodeFinderActivity : ComponentActivity(), Camera.PreviewCallback {
    private var camera: Camera? = null
    private val reader = MultiFormatReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_finder)
    }

    override fun onResume() {
        super.onResume()
        val surfaceView = findViewById<SurfaceView>(R.id.surface_view)!!
        camera = Camera.open()?.apply {
            setDisplayOrientation(90)
            setPreviewDisplay(surfaceView.holder)
            setPreviewCallback(this@BarcodeFinderActivity)
            startPreview()
        }
    }

    override fun onPause() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
        super.onPause()
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height,
            size.width / 8, size.height / 8, size.width * 3 / 4, size.height * 3 / 4, false)
        val text = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        } finally {
            reader.reset()
        }
        setResult(RESULT_FIRST_USER, Intent().putExtra("Barcode", text))
        finish()
    }
}
