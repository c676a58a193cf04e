package com.nordador.mobilecashier.activity

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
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
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_finder)
        findViewById<SurfaceView>(R.id.surface_view)!!.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                if (resumed && camera == null) openCamera(holder)
            }
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    private fun openCamera(holder: SurfaceHolder) {
        camera = Camera.open()?.apply {
            setDisplayOrientation(90)
            setPreviewDisplay(holder)
            setPreviewCallback(this@BarcodeFinderActivity)
            startPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        val surfaceView = findViewById<SurfaceView>(R.id.surface_view)!!
        if (surfaceView.holder.surface?.isValid == true) openCamera(surfaceView.holder)
    }

    override fun onPause() {
        resumed = false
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
