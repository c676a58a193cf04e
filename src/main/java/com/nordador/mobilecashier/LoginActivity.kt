package com.nordador.mobilecashier

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import com.nordador.mobilecashier.database.ParkingDatabase
import com.nordador.mobilecashier.structure.ShiftRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.sql.Date
import java.sql.Timestamp
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class LoginActivity: ComponentActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The whole login UI is the LoginScreen composable.
    setContent {
      LoginScreen()
    }
  }
}

@Composable
fun LoginScreen() {
    // We use it to move the focus between the fields
    val focusManager = LocalFocusManager.current

    // We use it to pass the application context
    val context = LocalContext.current

    val clipboardManager = LocalClipboardManager.current

    // We use it to host the stored parameters
    // We initialize it with local default strings
    // So that we -won't- ever get a NullPointerException error
    var dbHost by remember { mutableStateOf("") }
    var dbUser by remember { mutableStateOf("") }
    var dbPassword by remember { mutableStateOf("") }
    var dbName by remember { mutableStateOf("") }
    var dbPort by remember { mutableStateOf("") }

    // We use it to host which terminals we have
    // We initialize it with false Boolean values
    // So that we -won't- ever get a NullPointerException error
    var hasPm by remember { mutableStateOf(false) }
    var hasPk by remember { mutableStateOf(false) }
    var hasRetribusi by remember { mutableStateOf(false) }

    // We use it to host the respective terminal ID
    // We initialize it with local default strings
    // So that we -won't- ever get a NullPointerException error
    var pmID by remember { mutableStateOf("") }
    var pkID by remember { mutableStateOf("") }
    var retribusiID by remember { mutableStateOf("") }

    // We use it to host the username
    // Initially we suggest it as blank
    var username by remember { mutableStateOf(TextFieldValue("")) }
    // We use it to host the password
    // Initially we suggest it as blank
    var password by remember { mutableStateOf(TextFieldValue("")) }

    // We use it to determine if we want to store the username and password
    // Initially we suggest it as false
    var storeCred by remember { mutableStateOf(false) }

    // We use it to host the Snackbar visibility
    // Initially we suggest it as false
    var snackbarVisibleState by remember { mutableStateOf(false) }
    var snackbarText by remember { mutableStateOf("") }

    // We use it to determine if we're still busy
    // Initially we suggest of this context it as false
    var isBusy by remember { mutableStateOf(false) }

    // We use it to determine if the login succeeded
    // Initially we suggest of this context it as false
    var isSuccessful by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // We load the stored settings
        val pref = context.getSharedPreferences("softdata.dat", MODE_PRIVATE)

        // We populate the states
        dbHost = pref.getString("dbhost", "")!!
        dbUser = pref.getString("dbuser", "")!!
        dbPassword = pref.getString("dbpwd", "")!!
        dbName = pref.getString("dbname", "")!!
        dbPort = pref.getString("dbport", "")!!
        // We get the stored credentials
        username = TextFieldValue(pref.getString("credusr", "")!!)
        password = TextFieldValue(openCredential(pref.getString("credpwd", "")!!))
        hasPm = pref.getBoolean("haspm", false)
        hasPk = pref.getBoolean("haspk", false)
        hasRetribusi = pref.getBoolean("hasretribusi", false)
        pmID = pref.getString("pmid", "")!!
        pkID = pref.getString("pkid", "")!!
        retribusiID = pref.getString("restribusiid", "")!!
    }

    // We use it to get the terminal ID
    var terminalID = ""
    if (hasPm) {
        terminalID = pmID
    }
    if (hasPk) {
        terminalID = pkID
    }
    if (hasRetribusi) {
        terminalID =retribusiID
    }

    val launchForWorkSheet = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // We return from WorkActivity, remove the loading...
        // We unset the two switches...
        isBusy = false
        isSuccessful = false
    }

    val scroll = rememberScrollState(0)
    // We lay out the UI (Screen 1)
    Column(
        modifier = Modifier
            .padding(top = 100.dp)
            .verticalScroll(scroll)
            .onKeyEvent {
                if (it.key == Key.Enter && it.type == KeyEventType.KeyDown)
                {
                    focusManager.moveFocus(FocusDirection.Down)
                    true
                }
                else
                {
                    false
                }
            },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Instruct the system to use @mipmap/pngegg as the image
        // We set it to 110.dp
        Image(
            painter = painterResource(id = R.mipmap.pngegg),
            contentDescription = null, // decorative element
            modifier = Modifier
                .width(110.dp)
        )

        // Instruct the system to use "Hallo" as the title
        Text(
            "Hallo"
        )

        // Instruct the system to request username and use
        // an EditText for this
        // We set its top padding to 20.dp
        // Make sure it's only single line
        TextField(
            value = username,
            onValueChange = { username = it },
            modifier = Modifier
                .padding(top = 20.dp),
            label = { Text("Username") },
            singleLine = true
        )

        // Instruct the system to request password and use
        // an EditText for this
        // We set it up as Password
        // We set its top padding to 20.dp
        // Make sure it's only single line
        // Set its input type to Password
        TextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier
                .padding(top = 20.dp),
            label = { Text("Password") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true
        )

        // We display the option to store the credentials
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Instruct the system to use a CheckBox as the storeCred
            Checkbox(
                checked = storeCred,
                onCheckedChange = { storeCred = it }
            )

            // Instruct the system to display "Simpan Credensial" as its label
            Text("Simpan Credensial")
        }

        if (!isBusy)
        {
            // We use it to place our button
            Box(
                modifier = Modifier
                    .padding(start = 40.dp, top = 40.dp, end = 40.dp)
                ,
                contentAlignment = Alignment.TopStart)
            {
                //We create our button
                Button(
                    onClick = {
                        // We assume the authentication has failed
                        // until we succeed
                        isBusy = true
                        isSuccessful = false
                        val t: Thread = object : Thread() {
                            override fun run() {

                                // We instantiate our database adapter
                                val adapter = ParkingDatabase()

                                // We try to connect to our DB
                                if (adapter.connect(dbHost, dbPort, dbName, dbUser, dbPassword)) {
                                    // We try to grab its userKode
                                    var userKode = ArrayList<String>()

                                    // We check if the user did log-in OK
                                    if (adapter.isValidUser(username.text, password.text, userKode)) {
                                        // We claim success
                                        isSuccessful = true
                                        val currentUserObject: UserInfoRecord? =
                                            adapter.loadCurrentUserInfo(userKode[0])

                                        // We get our shift code
                                        var tDate: ArrayList<Date> = ArrayList()
                                        tDate.add(Date(System.currentTimeMillis()))
                                        val currentShiftObject: ShiftRecord? =
                                            adapter.getCurrentShift(tDate)

                                        // Without a shift (none set up, or the query failed) the login ends here
                                        // with the message
                                        if (currentShiftObject == null) {
                                            isSuccessful = false
                                            snackbarVisibleState = true
                                            snackbarText = adapter.connMessage
                                        } else {
                                            // We get the server time
                                            val t_stamp: Timestamp? = adapter.getServerTime()

                                            // We issue the "Login Note Information"
                                            // this is done to register the login
                                            // of the staff, we need to know who,
                                            // what, and when
                                            adapter.loginNote(
                                                currentUserObject!!.id,
                                                currentShiftObject._id,
                                                terminalID,
                                                Date(t_stamp!!.time)
                                            )

                                            // We pass on to the next screen
                                            // We assemble our intent
                                            // We call up the work-sheet activity
                                            val intent = Intent(context, WorkActivity::class.java)

                                            // We populate various parameters per this shift
                                            intent.putExtra("userid", userKode[0])
                                            intent.putExtra("shiftid", currentShiftObject._id)

                                            launchForWorkSheet.launch(intent)
                                        }
                                    } else {
                                        // We show the connection message
                                        snackbarVisibleState = true
                                        snackbarText = adapter.connMessage
                                    }

                                    // We end the connection to the database
                                    adapter.disconnect()

                                    // We check if the user wants to store his username and
                                    // password
                                    if (storeCred && isSuccessful) {
                                        context.getSharedPreferences("softdata.dat", MODE_PRIVATE)
                                            .edit()
                                            .putString("credusr", username.text)
                                            .putString("credpwd", sealCredential(password.text))
                                            .apply()
                                    }
                                } else {
                                    // We show the connection message
                                    snackbarText = adapter.connMessage
                                    snackbarVisibleState = true
                                }
                                // If we failed, set "is busy" to false
                                if (!isSuccessful) {
                                    isBusy = false
                                }
                            }
                        }
                        t.start()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                    ,
                    shape = RoundedCornerShape(50.dp)
                ) {
                    Text("Login")
                }
            }
        }
        else
        {
            if(isSuccessful)
            {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 35.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Instruct the system to show a check mark
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp), // Adjust the size as needed
                        tint = Color.Blue // Adjust the color as needed
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    // Instruct the system to display "Loading..." as its label
                    Text("Loading...")
                }
            }
            else
            {
                // We use it to place our progress bar
                Box(
                    modifier = Modifier
                        .padding(start = 40.dp, top = 40.dp, end = 40.dp)
                    ,
                    contentAlignment = Alignment.TopStart)
                {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center)
                    {
                        // We create our progress bar
                        CircularProgressIndicator(
                            modifier = Modifier.width(64.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            trackColor = MaterialTheme.colorScheme.secondary
                        )
                    }
                }
            }
        }

        if (snackbarVisibleState){
            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                val actHandlerAction: @Composable (() -> Unit) = {
                    Button(
                        onClick = {
                            snackbarVisibleState = false
                        }
                    ){
                        // Copies the message to the clipboard
                        Text(
                            "Salin",
                            modifier = Modifier.clickable {
                                clipboardManager.setText(AnnotatedString(snackbarText))
                            }
                        )
                    }
                }
                Snackbar(
                    modifier = Modifier.padding(top = 20.dp),
                    action = actHandlerAction,

                ) {
                    Text(snackbarText)
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun LoginScreenPreview() { MobileCashierTheme { LoginScreen() } }

// The stored password is sealed with an AES key that the Android Keystore keeps, so the
// preferences never hold it in clear.
private const val CREDENTIAL_KEY = "credpwd"

private fun credentialKey(): SecretKey {
    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    (keyStore.getKey(CREDENTIAL_KEY, null) as SecretKey?)?.let { return it }
    val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
    generator.init(
        KeyGenParameterSpec.Builder(CREDENTIAL_KEY, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()
    )
    return generator.generateKey()
}

private fun sealCredential(password: String): String {
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, credentialKey())
    return Base64.encodeToString(cipher.iv + cipher.doFinal(password.toByteArray()), Base64.NO_WRAP)
}

// None stored gives an empty password without touching the Keystore, and so does a value that
// doesn't open (one stored in clear before).
private fun openCredential(sealed: String): String = if (sealed.isEmpty()) "" else try {
    val bytes = Base64.decode(sealed, Base64.NO_WRAP)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
    cipher.init(Cipher.DECRYPT_MODE, credentialKey(), GCMParameterSpec(128, bytes, 0, 12))
    String(cipher.doFinal(bytes, 12, bytes.size - 12))
} catch (e: GeneralSecurityException) {
    ""
} catch (e: IllegalArgumentException) {
    ""
}
