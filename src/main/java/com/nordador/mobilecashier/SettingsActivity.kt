package com.nordador.mobilecashier

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

class SettingsActivity : ComponentActivity() {
    lateinit var listPrinters: MutableList<Map<String, String>>
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Lets this activity do blocking work on the main thread without StrictMode flagging it.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var btManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        var btAdapter = btManager.getAdapter()
        // Only devices already paired with the phone are listed. The list is empty if none are
        // paired.
        val pairedBluetoothDevices: Set<BluetoothDevice>? = btAdapter.bondedDevices
        listPrinters = ArrayList<Map<String, String>>()

        pairedBluetoothDevices?.forEach {
            var mapDevice = HashMap<String, String>()
            // Each entry always has both "name" and "address" keys. A device reporting no name
            // gets a placeholder.
            mapDevice["name"] = it.name ?: "Unknown1"
            mapDevice["address"] = it.address

            listPrinters.add(mapDevice)
        }

        // Registered during onCreate, since result launchers must be registered before the
        // activity is started.
        val requestPermissionLauncher =
            registerForActivityResult(
                ActivityResultContracts.RequestPermission()
            ) { isGranted: Boolean ->
                if (!isGranted) {
                    // Replaces the screen when the permission is refused
                    setContent {
                    }
                }
            }

        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.NFC
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission is only requested on API 31 (S) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                requestPermissionLauncher.launch(
                    Manifest.permission.NFC
                )
            }

        }

        setContent {
            MobileCashierTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The printer list is built once in onCreate, so devices paired afterwards
                    // appear only when the activity is recreated.
                    SettingsScreen(listPrinters = listPrinters)
                }
            }
        }
    }
}
