/*
 * Gives CameraX its app-wide setup through the Application: Camera2 defaults, with CameraX logging
 * cut to errors only.
 */
package com.nordador.mobilecashier

import android.app.Application
import android.util.Log
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig

class MainApplication: Application(),CameraXConfig.Provider  {
  override fun getCameraXConfig(): CameraXConfig {
    // Starts from Camera2's default config, so the log level is the only setting changed.
    return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
        .setMinimumLoggingLevel(Log.ERROR)
        .build()
  }
}
