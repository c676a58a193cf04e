/*
 * Settings screen: the activity lists the phone's paired Bluetooth devices, asks for the Bluetooth
 * connect permission where the platform needs it, and then hosts SettingsScreen. SettingsScreen
 * reads every setting from the "softdata.dat" shared preferences into remembered Compose states at
 * once, shows one tab's fields at a time, and writes all of them back together when "Simpan" is
 * pressed. The Terminal tab fills its pos dropdowns through ParkingDatabase, using whatever the
 * Database tab's fields hold at that moment, even if not yet saved. The companion accessors and
 * SnackbarHideAction act on the same state objects the screen creates, so a change made through
 * them shows on the next recomposition.
 */
package com.nordador.mobilecashier

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import com.nordador.mobilecashier.constant.PrintersDriver
import com.nordador.mobilecashier.constant.QrisApiDrivers
import com.nordador.mobilecashier.constant.ReadrDrivers
import com.nordador.mobilecashier.database.ParkingDatabase
import com.nordador.mobilecashier.route.MainRoute
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme

class SettingsActivity : ComponentActivity() {
    /**
     * One map per paired device with the keys "name" and "address"; it is built only in onCreate
     * and handed to the screen once.
     */
    lateinit var listPrinters: MutableList<Map<String, String>>
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Lifts the main-thread policy so blocking work started from button clicks, such as the
        // database connection and pos queries, runs there without a StrictMode violation.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        var btManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        var btAdapter = btManager.getAdapter()
        // Only devices already paired with the phone are listed. The list is empty if none are
        // paired or if the Bluetooth connect permission is not yet granted.
        val pairedBluetoothDevices: Set<BluetoothDevice>? = try {
            btAdapter.bondedDevices
        } catch (e: SecurityException) {
            null
        }
        listPrinters = ArrayList<Map<String, String>>()

        pairedBluetoothDevices?.forEach {
            var mapDevice = HashMap<String, String>()
            // The name can be null, so such devices get the fixed label "Unknown1"; the address is
            // what gets stored as the chosen printer.
            mapDevice["name"] = it.name ?: "Unknown1"
            mapDevice["address"] = it.address

            listPrinters.add(mapDevice)
        }

        // The launcher is registered during onCreate because registerForActivityResult must be
        // called before the activity starts; the callback runs only after the user answers the
        // dialog.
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
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older
            // versions are never asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                requestPermissionLauncher.launch(
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            }

        }

        // Set without waiting for the permission answer, so the screen shows at once with whatever
        // devices were readable; a refusal later swaps it for the empty content above.
        setContent {
            MobileCashierTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    SettingsScreen(listPrinters = listPrinters)
                }
            }
        }
    }

    /**
     * Reads and writes of the screen's states, for the actions and threads that are handed them.
     */
    companion object {
        /**
         * Each accessor only reads or writes the value of the state passed in, so callers that
         * hold the state object see the same value the screen draws.
         */
        fun setApiDriverExpanded(apiDriverExpandedState: MutableState<Boolean>, expanded: Boolean) {
            apiDriverExpandedState.value = expanded
        }

        fun isApiDriverExpanded(apiDriverExpandedState: MutableState<Boolean>): Boolean =
            apiDriverExpandedState.value

        fun isHasSlavePrepaidCheckBoxChecked(hasSlavePrepaidCheckBoxState: MutableState<Boolean>): Boolean =
            hasSlavePrepaidCheckBoxState.value

        fun getPrepaidDriverDeviceName(prepaidDriverDeviceName: MutableState<String>): String =
            prepaidDriverDeviceName.value

        fun getPrepaidSlaveDriverDeviceName(prepaidSlaveDriverDeviceName: MutableState<String>): String =
            prepaidSlaveDriverDeviceName.value

        fun getDebugResponse(debugResponse: MutableState<String>): String = debugResponse.value

        /**
         * Lets code that was handed the state put a reader version into the field; the value is
         * shown but never saved.
         */
        fun setReaderDriverVersion(readerDriverVersionState: MutableState<String>, readerDriverVersion: String) {
            readerDriverVersionState.value = readerDriverVersion
        }

        fun setReaderBcaVersion(readerBcaVersionState: MutableState<String>, readerBcaVersion: String) {
            readerBcaVersionState.value = readerBcaVersion
        }

        fun isPrepaidSlaveDriverExpanded(prepaidSlaveDriverExpandedState: MutableState<Boolean>): Boolean =
            prepaidSlaveDriverExpandedState.value
    }
}

// nama_pos.jenis of the pos that each terminal kind picks from (0 entry, 1 exit, 2 restribusi).
private const val POS_JENIS_PM = 0
private const val POS_JENIS_PK = 1
private const val POS_JENIS_RETRIBUSI = 2

/**
 * One tab per MainRoute entry. Every field is loaded from "softdata.dat" when the screen opens
 * and written back, under the keys that the other screens read, when "Simpan" is pressed.
 */
@Composable
fun SettingsScreen(listPrinters: MutableList<Map<String, String>>) {
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current
    // Every key read here is written back under the same name by the save button, so renaming a
    // key in one place and not the other silently drops that setting.
    val pref = context.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE)
    // The tab index in selectedRoute points into this list, so its order is the order of the tabs
    // and of the when branches.
    val routes = listOf(MainRoute.Terminal, MainRoute.Database, MainRoute.Prepaid, MainRoute.Qris, MainRoute.Hardware)
    val selectedRoute = remember { mutableStateOf(0) }

    // Terminal
    val hasPm = remember { mutableStateOf(pref.getBoolean("haspm", false)) }
    // Passing a non-null default means getString returns a string for an absent key, so the !!
    // only matters if a null was stored.
    val pmId = remember { mutableStateOf(pref.getString("pmid", "")!!) }
    val hasPk = remember { mutableStateOf(pref.getBoolean("haspk", false)) }
    val pkId = remember { mutableStateOf(pref.getString("pkid", "")!!) }
    val hasRetribusi = remember { mutableStateOf(pref.getBoolean("hasretribusi", false)) }
    val retribusiId = remember { mutableStateOf(pref.getString("restribusiid", "")!!) }
    val hasAdminPassword = remember { mutableStateOf(pref.getBoolean("hasadminpassword", false)) }
    val adminPassword = remember { mutableStateOf(pref.getString("adminpassword", "")!!) }
    // Three lists indexed 0, 1 and 2 like the POS_JENIS constants; they stay empty until "Ambil
    // Pos" succeeds, so the ID dropdowns offer nothing before that.
    val listPos = remember { mutableStateOf(List(3) { emptyList<Map<String, Any?>>() }) }

    // Database
    val dbHost = remember { mutableStateOf(pref.getString("dbhost", "")!!) }
    val dbPort = remember { mutableStateOf(pref.getString("dbport", "")!!) }
    val dbName = remember { mutableStateOf(pref.getString("dbname", "")!!) }
    val dbUser = remember { mutableStateOf(pref.getString("dbuser", "")!!) }
    val dbPassword = remember { mutableStateOf(pref.getString("dbpwd", "")!!) }

    // Prepaid
    val hasPrepaid = remember { mutableStateOf(pref.getBoolean("hasprepaid", false)) }
    // With nothing stored, the first driver from ReadrDrivers.names() is the default, while the
    // dropdown below offers ReadrDrivers.namesPrimary().
    val prepaidDriverDeviceName = remember { mutableStateOf(pref.getString("prepaiddriver", ReadrDrivers.names()[0])!!) }
    val hasSlavePrepaidCheckBoxState = remember { mutableStateOf(pref.getBoolean("hasslaveprepaid", false)) }
    val prepaidSlaveDriverDeviceName = remember { mutableStateOf(pref.getString("prepaidslavedriver", "")!!) }
    // The expanded flags and the version fields are screen-only and reset to closed or blank each
    // time the screen opens.
    val prepaidSlaveDriverExpandedState = remember { mutableStateOf(false) }
    val debugResponse = remember { mutableStateOf(pref.getString("cert_debug_respons", "")!!) }
    val qrisPicture = remember { mutableStateOf<Bitmap?>(null) }
    val readerDriverVersionState = remember { mutableStateOf("") }
    val readerBcaVersionState = remember { mutableStateOf("") }

    // Qris
    val hasQris = remember { mutableStateOf(pref.getBoolean("hasqris", false)) }
    val qrisDriver = remember { mutableStateOf(pref.getString("qrisdrv", QrisApiDrivers.names()[0])!!) }
    val apiDriverExpandedState = remember { mutableStateOf(false) }
    // The URL defaults to the first entry of QrisApiDrivers.urls(); picking a different driver
    // later does not change it.
    val backendUrl = remember { mutableStateOf(pref.getString("backendurl", QrisApiDrivers.urls()[0])!!) }

    // Hardware
    val printSupport = remember { mutableStateOf(pref.getBoolean("prnsupport", false)) }
    val printerDriver = remember { mutableStateOf(pref.getString("bldriverdevice", "")!!) }
    val printerAddress = remember { mutableStateOf(pref.getString("bldeviceaddress", "")!!) }
    val printAsBitmap = remember { mutableStateOf(pref.getBoolean("printasbitmap", false)) }
    val printAsAsteriskBitmap = remember { mutableStateOf(pref.getBoolean("printasteriskbitmap", false)) }

    // The snackbar shows a database connection message and stays until its Copy button is pressed,
    // the only place that hides it.
    val snackbarVisibleState = remember { mutableStateOf(false) }
    val snackbarMessage = remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = selectedRoute.value) {
            routes.forEachIndexed { index, route ->
                Tab(
                    selected = selectedRoute.value == index,
                    onClick = { selectedRoute.value = index },
                    text = { Text(route.route) },
                    icon = { Icon(route.icon, contentDescription = null) }
                )
            }
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // Only the selected tab's fields are composed, but every tab's states live above this,
            // so values typed in other tabs survive switching and are all saved.
            when (routes[selectedRoute.value]) {
                MainRoute.Terminal -> {
                    // The pos lists come from the database that the Database tab points at; the
                    // activity allows this blocking call on the main thread.
                    Button(onClick = {
                        val adapter = ParkingDatabase()
                        if (adapter.connect(dbHost.value, dbPort.value, dbName.value, dbUser.value, dbPassword.value)) {
                            // The order must match the dropdowns below: index 0 feeds PM, 1 feeds
                            // PK and 2 feeds Retribusi. If connect fails the previous lists are
                            // kept.
                            listPos.value = listOf(
                                adapter.getPos(POS_JENIS_PM),
                                adapter.getPos(POS_JENIS_PK),
                                adapter.getPos(POS_JENIS_RETRIBUSI)
                            )
                            adapter.disconnect()
                        }
                        if (adapter.connMessage.isNotEmpty()) {
                            // Shown whether or not the connection succeeded, as long as the
                            // adapter left a non-empty message.
                            snackbarMessage.value = adapter.connMessage
                            snackbarVisibleState.value = true
                        }
                    }) {
                        Text("Ambil Pos")
                    }
                    SettingsCheckBox("PM", hasPm)
                    // Each pos becomes (id, "id nama"); a pos with id 7 and nama "Barat" is listed
                    // as "7 Barat" and stores "7", and a missing id stores "null". The field is
                    // editable, so an ID can be typed without fetching.
                    SettingsDropdown("PM ID", listPos.value[0].map { it["id"].toString() to "${it["id"]} ${it["nama"]}" }, pmId, false)
                    SettingsCheckBox("PK", hasPk)
                    SettingsDropdown("PK ID", listPos.value[1].map { it["id"].toString() to "${it["id"]} ${it["nama"]}" }, pkId, false)
                    SettingsCheckBox("Retribusi", hasRetribusi)
                    SettingsDropdown("Retribusi ID", listPos.value[2].map { it["id"].toString() to "${it["id"]} ${it["nama"]}" }, retribusiId, false)
                    SettingsCheckBox("Admin Password", hasAdminPassword)
                    SettingsTextField("Password Admin", adminPassword)
                }
                MainRoute.Database -> {
                    SettingsTextField("Host", dbHost)
                    SettingsTextField("Port", dbPort)
                    SettingsTextField("Database Name", dbName)
                    SettingsTextField("User", dbUser)
                    SettingsTextField("Password", dbPassword)
                }
                MainRoute.Prepaid -> {
                    SettingsCheckBox("Prepaid Reader", hasPrepaid)
                    SettingsDropdown("Prepaid Reader Port", ReadrDrivers.namesPrimary().map { it to it }, prepaidDriverDeviceName, true)
                    SettingsCheckBox("Prepaid Reader Slave", hasSlavePrepaidCheckBoxState)
                    // Same open/close handling as the other dropdowns, but the open flag is read
                    // through the companion accessor from the state created above.
                    ExposedDropdownMenuBox(
                        expanded = SettingsActivity.isPrepaidSlaveDriverExpanded(prepaidSlaveDriverExpandedState),
                        onExpandedChange = { prepaidSlaveDriverExpandedState.value = it }
                    ) {
                        // The call returns a function that is applied to the menu box scope, so
                        // the field and menu it draws are placed inside this box.
                        PrepaidSlaveDriverDropdownMenu(prepaidSlaveDriverDeviceName, prepaidSlaveDriverExpandedState, context)(this)
                    }
                    SettingsTextField("Debug Respons", debugResponse)
                    // A new action object is built on each recomposition and is given the states,
                    // not their values, so it works with what they hold at click time; qrisPicture
                    // is among them, and the image below appears once it holds a bitmap.
                    Button(onClick = CopyDebugCertClickAction(
                        context,
                        hasSlavePrepaidCheckBoxState,
                        prepaidDriverDeviceName,
                        prepaidSlaveDriverDeviceName,
                        qrisPicture,
                        clipboardManager
                    )) {
                        Text("Copy Debug Cert")
                    }
                    qrisPicture.value?.let {
                        Image(bitmap = it.asImageBitmap(), contentDescription = null, modifier = Modifier.size(200.dp))
                    }
                    Button(onClick = PrepaidReaderInfoClickAction(
                        context,
                        hasSlavePrepaidCheckBoxState,
                        prepaidDriverDeviceName,
                        prepaidSlaveDriverDeviceName,
                        debugResponse,
                        readerDriverVersionState,
                        readerBcaVersionState
                    )) {
                        Text("Reader Info")
                    }
                    // The versions can also be typed or scanned in; Sunmi readers have their own
                    // result handlers.
                    val isSunmiReader = prepaidDriverDeviceName.value.startsWith("SunMi")
                    // The change handler is picked anew on each recomposition, so switching the
                    // reader driver switches how typed or scanned text is taken in.
                    TextField(
                        value = readerDriverVersionState.value,
                        onValueChange = if (isSunmiReader) SunmiReaderDriverVersionScanResult(readerDriverVersionState)
                            else ReaderDriverVersionScanResult(readerDriverVersionState),
                        label = { Text("Reader Version") },
                        singleLine = true
                    )
                    TextField(
                        value = readerBcaVersionState.value,
                        onValueChange = if (isSunmiReader) SunmiReaderBcaVersionScanResult(readerBcaVersionState)
                            else ReaderBcaVersionScanResult(readerBcaVersionState),
                        label = { Text("BCA Version") },
                        singleLine = true
                    )
                }
                MainRoute.Qris -> {
                    SettingsCheckBox("Qris Payment", hasQris)
                    ExposedDropdownMenuBox(
                        expanded = SettingsActivity.isApiDriverExpanded(apiDriverExpandedState),
                        onExpandedChange = { SettingsActivity.setApiDriverExpanded(apiDriverExpandedState, it) }
                    ) {
                        // Read-only, so the value only changes through the menu items below;
                        // ApiDriverSelectionChanged receives no typing.
                        TextField(
                            value = qrisDriver.value,
                            onValueChange = ApiDriverSelectionChanged,
                            modifier = Modifier.menuAnchor(),
                            readOnly = true,
                            label = { Text("Qris Api Driver") },
                            trailingIcon = { ApiDriverTrailingIcon(apiDriverExpandedState)() },
                            singleLine = true
                        )
                        ExposedDropdownMenu(
                            expanded = SettingsActivity.isApiDriverExpanded(apiDriverExpandedState),
                            onDismissRequest = ApiDriverCollapseAction(apiDriverExpandedState)
                        ) {
                            // A pick stores the name and closes the menu through the companion
                            // setter, the same state the box and icon read.
                            QrisApiDrivers.names().forEach { name ->
                                DropdownMenuItem(
                                    text = { Text(name) },
                                    onClick = {
                                        qrisDriver.value = name
                                        SettingsActivity.setApiDriverExpanded(apiDriverExpandedState, false)
                                    }
                                )
                            }
                        }
                    }
                    SettingsTextField("Backend URL", backendUrl)
                }
                MainRoute.Hardware -> {
                    SettingsCheckBox("Printer", printSupport)
                    // Read-only, so only a listed driver name can be stored.
                    SettingsDropdown("Printer Driver", PrintersDriver.names().map { it to it }, printerDriver, true)
                    // Stores the device address and shows "name address"; the !! holds because
                    // every map built in onCreate sets "address". With no paired devices the menu
                    // is empty.
                    SettingsDropdown("Printer Bluetooth", listPrinters.map { it["address"]!! to "${it["name"]} ${it["address"]}" }, printerAddress, true)
                    SettingsCheckBox("Print As Bitmap", printAsBitmap)
                    SettingsCheckBox("Print Asterisk As Bitmap", printAsAsteriskBitmap)
                }
            }
        }

        Button(
            onClick = {
                pref.edit()
                    .putBoolean("haspm", hasPm.value)
                    .putString("pmid", pmId.value)
                    .putBoolean("haspk", hasPk.value)
                    .putString("pkid", pkId.value)
                    .putBoolean("hasretribusi", hasRetribusi.value)
                    .putString("restribusiid", retribusiId.value)
                    .putBoolean("hasadminpassword", hasAdminPassword.value)
                    .putString("adminpassword", adminPassword.value)
                    .putString("dbhost", dbHost.value)
                    .putString("dbport", dbPort.value)
                    .putString("dbname", dbName.value)
                    .putString("dbuser", dbUser.value)
                    .putString("dbpwd", dbPassword.value)
                    .putBoolean("hasprepaid", hasPrepaid.value)
                    .putString("prepaiddriver", prepaidDriverDeviceName.value)
                    .putBoolean("hasslaveprepaid", hasSlavePrepaidCheckBoxState.value)
                    .putString("prepaidslavedriver", prepaidSlaveDriverDeviceName.value)
                    .putString("cert_debug_respons", debugResponse.value)
                    .putBoolean("hasqris", hasQris.value)
                    .putString("qrisdrv", qrisDriver.value)
                    .putString("backendurl", backendUrl.value)
                    .putBoolean("prnsupport", printSupport.value)
                    .putString("bldriverdevice", printerDriver.value)
                    .putString("bldeviceaddress", printerAddress.value)
                    .putBoolean("printasbitmap", printAsBitmap.value)
                    .putBoolean("printasteriskbitmap", printAsAsteriskBitmap.value)
                    .apply()
                Toast.makeText(context, "Setting Tersimpan", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Text("Simpan")
        }

        if (snackbarVisibleState.value) {
            Snackbar(
                modifier = Modifier.padding(8.dp),
                action = {
                    Button(onClick = {
                        clipboardManager.setText(AnnotatedString(snackbarMessage.value))
                        SnackbarHideAction(snackbarVisibleState)()
                    }) {
                        CopyButtonContent(clipboardManager, snackbarMessage)
                    }
                }
            ) {
                Text(snackbarMessage.value)
            }
        }
    }
}

/**
 * The whole row carries the toggle, so tapping the label also flips the value.
 */
@Composable
private fun SettingsCheckBox(label: String, checkedState: MutableState<Boolean>) {
    Row(
        modifier = Modifier.toggleable(
            value = checkedState.value,
            onValueChange = { checkedState.value = it },
            role = Role.Checkbox
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // onCheckedChange is null so the box takes no clicks of its own and the row's toggleable
        // handles each tap once.
        Checkbox(checked = checkedState.value, onCheckedChange = null)
        Text(label)
    }
}

@Composable
private fun SettingsTextField(label: String, valueState: MutableState<String>) {
    // Writes every keystroke straight into the shared state, so the save button sees the latest
    // text without any extra step.
    TextField(
        value = valueState.value,
        onValueChange = { valueState.value = it },
        label = { Text(label) },
        singleLine = true
    )
}

/**
 * A field with a menu of (stored value, shown text) pairs; a pick stores the value.
 */
@Composable
private fun SettingsDropdown(
    label: String,
    options: List<Pair<String, String>>,
    valueState: MutableState<String>,
    readOnly: Boolean
) {
    // Each dropdown remembers its own open flag, so opening one menu does not open another.
    val expandedState = remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expandedState.value,
        onExpandedChange = { expandedState.value = it }
    ) {
        TextField(
            value = valueState.value,
            onValueChange = { valueState.value = it },
            modifier = Modifier.menuAnchor(),
            readOnly = readOnly,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedState.value) },
            singleLine = true
        )
        ExposedDropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = { expandedState.value = false }
        ) {
            // The first of each pair is stored and the second is only shown, so the field shows
            // the stored value, not the menu text.
            options.forEach { (value, text) ->
                DropdownMenuItem(
                    text = { Text(text) },
                    onClick = {
                        valueState.value = value
                        expandedState.value = false
                    }
                )
            }
        }
    }
}

@Composable
private fun RowScope.CopyButtonContent(
    clipboardManager: ClipboardManager,
    snackbarMessage: MutableState<String>,
) {
    // The clipboard is set by the button's click, using the message held at that moment.
    Text("Copy")
}

/**
 * A function object so the hide step can be passed around or called with (), as the snackbar's
 * copy button does.
 */
private class SnackbarHideAction(
    private val snackbarVisibleState: MutableState<Boolean>,
) : () -> Unit {

  override fun invoke() {
    snackbarVisibleState.value = false
  }
}
