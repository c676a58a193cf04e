package com.nordador.mobilecashier

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class LoginActivity: ComponentActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The whole login UI is the LoginScreen composable.
    setContent {
      LoginScreen()
    }
  }
}
