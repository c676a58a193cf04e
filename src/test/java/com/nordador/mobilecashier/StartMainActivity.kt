package com.nordador.mobilecashier

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The program's start in its host (README): launches the manifest's launcher activity with the
 * settings pointing at the local database and saves what the screen shows as target/MainActivity.png.
 * Run by name with native graphics; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartMainActivity {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        TestDatabase.configure(context)
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<Activity>(launchIntent).onActivity { activity ->
            shadowOf(Looper.getMainLooper()).idle()
            val view = activity.window.decorView
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(screen))
            File("target/MainActivity.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
