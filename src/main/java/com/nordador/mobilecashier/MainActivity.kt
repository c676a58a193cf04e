/*
 * Builds the app's start screen with Jetpack Compose. The activity installs the themed Greeting
 * composable, which shows a Settings button, a Login button, an image and a version label.
 * Settings access depends on the "hasadminpassword" flag in the "softdata.dat" shared preferences.
 * When the flag is set, the button opens AlertInputPasswordDialog, which compares the typed text
 * with the stored "adminpassword" and reports a boolean through a callback. Greeting keeps the
 * dialog's visibility in remembered state, and both the dismiss path and the confirm path clear it
 * before any navigation.
 */
package com.nordador.mobilecashier

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

/**
 * Entry activity that only installs the Compose content, so all screen behavior lives in Greeting.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MobileCashierTheme {
                Surface {
                    Greeting()
                }
            }
        }
    }
}

@Composable
fun AlertInputPasswordDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: (Boolean) -> Unit,
    dialogTitle: String,
    dialogText: String,
    icon: ImageVector,
) {
    // Preferences are read during composition, so the stored password is fetched again whenever
    // the dialog recomposes; the file name must match the one Greeting reads.
    val context = LocalContext.current
    val sp = context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE)
    // A non-null default is passed, so getString returns that default when the key is absent, and
    // the !! only throws if the call yields null.
    val adminPwd = sp.getString("adminpassword", "")!!

    // The typed text survives recomposition but is discarded when Greeting removes the dialog from
    // composition, so each opening starts blank.
    val passwordState = remember { mutableStateOf("") }

    // An outside tap and the second button both go to onDismissRequest, and only the first button
    // reports a result.
    AlertDialog(
        icon = {
            Icon(icon, contentDescription = "Auth Dialog Icon")
        },
        title = {
            Text(text = dialogTitle)
        },
        text = {
            Column {
                // Masked single-line field. Each keystroke writes into passwordState, which
                // recomposes the field with the new value.
                TextField(
                    value = passwordState.value,
                    onValueChange = { passwordState.value = it },
                    modifier = Modifier.padding(top = 20.dp),
                    label = { Text("Password") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password
                    ),
                    singleLine = true
                )

                // The caller's explanatory text is shown in a smaller font under the password
                // field.
                Text(text = dialogText, fontSize = 12.sp)
            }
        },
        onDismissRequest = {
            onDismissRequest()
        },
        confirmButton = {
            TextButton(
                onClick = {
                    // Reports whether the entered password matches the stored admin password
                    onConfirmation(passwordState.value == adminPwd)
                }
            ) {
                // The confirm button never closes the dialog itself, so the caller must hide it
                // inside onConfirmation.
                Text("Ya")
            }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    onDismissRequest()
                }
            ) {
                Text("Tidak")
            }
        }
    )
}

/**
 * Start screen composable that reads its own preferences and decides whether Settings needs a
 * password.
 */
@Composable
fun Greeting() {
    val context = LocalContext.current
    val sp = context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE)
    // The flag and the stored password use separate keys, so the flag alone decides whether the
    // dialog appears. It is read once per composition.
    val hasAdminPassword = sp.getBoolean("hasadminpassword", false)

    // When true, the password dialog is part of the composition.
    val openAlertDialog = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 8.dp),
    ) {
        Row(
            modifier = Modifier
                .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 0.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            Button(
                onClick = {
                    // Settings are guarded by the admin password when one is set
                    if (hasAdminPassword) openAlertDialog.value = true
                    else context.startActivity(Intent(context, SettingsActivity::class.java))
                },
                modifier = Modifier
                    .width(150.dp)
                    .height(50.dp),
                shape = RoundedCornerShape(50.dp)) {
                Text("Settings")
            }

            Box(modifier = Modifier
                .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 0.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Login opens LoginActivity directly, with no password check.
                Button(
                    onClick = {
                        context.startActivity(Intent(context, LoginActivity::class.java))
                    },
                    modifier = Modifier
                        .width(150.dp)
                        .height(50.dp),
                    shape = RoundedCornerShape(50.dp)
                ) {
                    Text("Login")
                }
            }
        }

        // Setting the state to false removes the dialog and its typed text from composition.
        if (openAlertDialog.value) {
            AlertInputPasswordDialog(
                dialogTitle = "Password Terinstall",
                dialogText = "Masukkan password untuk masuk menu Setting.",
                icon = Icons.Default.Info,
                onDismissRequest = { openAlertDialog.value = false },
                onConfirmation = { isAuthorized ->
                    openAlertDialog.value = false
                    println("Confirmation registered")
                    if (isAuthorized) {
                        // Navigation happens only when the passwords match; on a mismatch the
                        // dialog still closes. For example, with "1234" stored and "123" typed,
                        // isAuthorized is false, so the dialog closes and the user stays on this
                        // screen.
                        context.startActivity(Intent(context, SettingsActivity::class.java))
                    }
                },
            )
        }
        Row(
            modifier = Modifier
                .padding(top = 32.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the width is fixed. Under the default Fit scaling, the height follows the
            // drawable's own proportions.
            Image(
                modifier = Modifier.width(200.dp),
                painter = painterResource(id = R.drawable.car_parking),
                contentDescription = null // decorative
            )
        }

        // Box occupies all available space below the Row
        Box(modifier = Modifier.weight(1f).fillMaxSize())
        // The weighted Box above takes all leftover height in the Column, which pushes this row to
        // the bottom of the screen.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center, // Center the text horizontally within the Row
            verticalAlignment = Alignment.Top // Align text at the top of the Row
        ) {
            // The version label is a fixed literal, shown as-is.
            Text("1.0.44")
        }

    }
}

/**
 * Studio preview of the whole screen with system bars, using the same theme as the activity.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun GreetingPreview() {
    MobileCashierTheme {
        Greeting()
    }
}
