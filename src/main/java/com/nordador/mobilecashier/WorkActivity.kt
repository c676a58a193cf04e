/*
 * Work screen host: it takes the user and shift identifiers from the launching intent's extras and
 * passes them to WorkActivityScreen, drawn on a full-size surface in the app theme.
 */
package com.nordador.mobilecashier

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

class WorkActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The !! makes a launch without a "userid" or "shiftid" string extra stop here with a
        // NullPointerException, before any content is set.
        val userId = intent.extras?.getString("userid")!!
        val shiftId = intent.extras?.getString("shiftid")!!

        setContent {
            MobileCashierTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    WorkActivityScreen(userId, shiftId)
                }
            }
        }
    }
}
