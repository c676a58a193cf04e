/*
 * Runs the cashier's shift after login as a bottom-tab Compose screen. On entry it loads one
 * WorkSession from the database. Until that load succeeds, only a loading text or the load error
 * shows, and every form receives that session. Each button press opens its own short database
 * connection through withDatabase on an IO thread, and each finished ticket or receipt bitmap goes
 * to PrintPreview. The forms share one message line owned by WorkActivityScreen, which they set
 * through onMessage and which a tab change clears; going back writes a logout note before the
 * activity finishes.
 */
package com.nordador.mobilecashier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nordador.mobilecashier.database.ParkingDatabase
import com.nordador.mobilecashier.route.WorkRoute
import com.nordador.mobilecashier.structure.ParkingTransaction
import com.nordador.mobilecashier.structure.ShiftRecord
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.TerminalConfigurationRecord
import com.nordador.mobilecashier.structure.TerminalInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import com.nordador.mobilecashier.structure.VehicleTarifRecord
import com.nordador.mobilecashier.sunmi.SunmiOldScanContract
import com.nordador.mobilecashier.sunmi.SunmiOldScanOptions
import com.nordador.mobilecashier.sunmi.SunmiQrScanContract
import com.nordador.mobilecashier.sunmi.SunmiQrScanOptions
import com.nordador.mobilecashier.sunmi.SunmiScanContract
import com.nordador.mobilecashier.sunmi.SunmiScanIntentResult
import com.nordador.mobilecashier.sunmi.SunmiScanOptions
import com.nordador.mobilecashier.utils.ParkingUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.sql.Date
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * What the screen loads once after login: the software settings row, the cashier, the shift and
 * its login time, the vehicle types, and the pos of each tab (ids from the Terminal settings pmid,
 * pkid and restribusiid) with their configuration.
 */
private class WorkSession(
    val software: SoftwareInfoRecord,
    val user: UserInfoRecord,
    val shift: ShiftRecord,
    val loginTime: Timestamp,
    val vehicles: List<Map<String, Any?>>,
    val entryPos: String,
    val exitPos: String,
    val restribusiPos: String,
    val entryTerminal: TerminalInfoRecord?,
    val entryConfig: TerminalConfigurationRecord?,
    val exitConfig: TerminalConfigurationRecord?
)

/** An open transaction found at the exit, with the fee it owes at the server time `now`. */
private class ExitQuote(val trx: ParkingTransaction, val now: Timestamp, val amount: Int,
                        val denda: Int, val note: String)

/**
 * Runs job on an IO thread over its own connection to the database of the softdata.dat settings.
 * Returns null when the connection fails, after reporting it through onError.
 */
private suspend fun <T> withDatabase(settings: SharedPreferences, onError: (String) -> Unit,
                                     job: (ParkingDatabase) -> T): T? = withContext(Dispatchers.IO) {
    /**
     * A fresh ParkingDatabase is made for each call, so no connection outlives one job and
     * concurrent calls never share one.
     */
    val db = ParkingDatabase()
    /**
     * Missing keys read as empty strings, which is why the non-null assertions hold; a false
     * result from connect takes the error branch.
     */
    if (db.connect(settings.getString("dbhost", "")!!, settings.getString("dbport", "")!!,
            settings.getString("dbname", "")!!, settings.getString("dbuser", "")!!,
            settings.getString("dbpwd", "")!!)) {
        // The connection is closed whether job returns a value, returns null or throws; an
        // exception still reaches the caller's coroutine.
        try { job(db) } finally { db.disconnect() }
    } else {
        // Callers cannot tell this null from a null that job itself returns, so each job reports
        // its own failures through the message before returning null.
        onError("Koneksi database gagal")
        null
    }
}

/**
 * The parking fee for a stay of the given minutes: nothing within the free time, tarif for the
 * first waktu_tarif minutes, tarifInterval for each started interval after them, at most maksimum
 * (when set).
 */
internal fun parkingFee(tarif: VehicleTarifRecord, minutes: Long): Int {
    // Worked example with waktu_gratis 5, waktu_tarif 60, _interval 60, tarif 3000, tarifInterval
    // 2000 and maksimum 10000: 5 minutes or fewer cost 0, and 6 to 60 minutes cost 3000.
    if (minutes <= tarif._waktu_gratis) return 0
    var fee = tarif.tarif
    if (minutes > tarif._waktu_tarif && tarif._interval > 0) {
        // Rounds up to whole started intervals: 61 minutes gives (1 + 59) / 60 = 1 interval and
        // 5000, and 130 minutes gives (70 + 59) / 60 = 2 intervals and 7000. With _interval at 0
        // or below, no interval charge is added.
        val intervals = (minutes - tarif._waktu_tarif + tarif._interval - 1) / tarif._interval
        fee += intervals.toInt() * tarif.tarifInterval
    }
    // A _maksimum of 0 or less means no cap; with a cap of 10000, a stay priced at 13000 is
    // charged 10000.
    return if (tarif._maksimum > 0) minOf(fee, tarif._maksimum) else fee
}

/** A new transaction and barcode number: the pos id followed by the server time to the millisecond. */
private fun newTransactionId(pos: String, now: Timestamp): String =
    pos + SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(now)

/**
 * Always returns two entries, each empty when the configuration or that footer is null; the ticket
 * and receipt builders drop empty lines, so a missing configuration prints no footer.
 */
private fun footerOf(config: TerminalConfigurationRecord?): List<String> =
    listOf(config?.footer1 ?: "", config?.footer2 ?: "")

/** Hands the bitmap to PrintPreview, which prints it on the printer of the Printer settings. */
private fun startPrintPreview(activity: Activity, settings: SharedPreferences, bitmap: Bitmap) {
    // The bitmap travels as PNG bytes in the "bmp" extra; PNG is lossless, so the quality argument
    // of 100 does not change the output.
    val outputStream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
    val intent = Intent(activity, PrintPreview::class.java)
    intent.putExtra("bmp", outputStream.toByteArray())
    // The printer address and driver name come from the settings, empty when unset, and are passed
    // on unchanged.
    intent.putExtra("bladdress", settings.getString("bldeviceaddress", ""))
    intent.putExtra("driver", settings.getString("bldriverdevice", ""))
    activity.startActivity(intent)
}

/**
 * The cashier's working screen after login, one tab per WorkRoute entry. Leaving it (back) writes
 * the logout note and returns to Login.
 */
@Composable
fun WorkActivityScreen(userId: String, shiftId: String) {
    // The screen must be hosted by a ComponentActivity, because the cast fails otherwise.
    val activity = LocalContext.current as ComponentActivity
    // This is the same settings file that withDatabase reads the connection values from and the
    // load below reads the pos ids from; it is remembered across recompositions.
    val settings = remember { activity.getSharedPreferences("softdata.dat", Context.MODE_PRIVATE) }
    val scope = rememberCoroutineScope()
    var session by remember { mutableStateOf<WorkSession?>(null) }
    var message by remember { mutableStateOf("") }
    // Starts on the entry tab; changing tabs keeps the loaded session.
    var route by remember { mutableStateOf<WorkRoute>(WorkRoute.PintuMasuk) }
    // Failures from the load, the logout and every form end up in this one message line.
    val onError: (String) -> Unit = { message = it }

    // Keyed on Unit, so the load runs once while the screen stays in composition; a failed load
    // leaves session null and the error in message, with no retry.
    LaunchedEffect(Unit) {
        // Yields null both when the connection fails (message set by withDatabase) and when any of
        // the four lookups below is null (message set to the database's connMessage).
        val loaded = withDatabase(settings, onError) { db ->
            val software = db.loadSoftwareinfo()
            val user = db.loadCurrentUserInfo(userId)
            val shift = db.getShift(shiftId)
            val serverTime = db.getServerTime()
            if (software == null || user == null || shift == null || serverTime == null) {
                message = db.connMessage
                null
            } else {
                // Pos ids are empty strings when the settings lack them; they are then used as
                // they are for transaction ids and terminal lookups.
                val entryPos = settings.getString("pmid", "")!!
                val exitPos = settings.getString("pkid", "")!!
                // Server time, not device time, so login, ticket, exit and logout times all follow
                // the database clock.
                val now = Date(serverTime.time)
                // a shift whose start today lies after the server time began the day before
                WorkSession(software, user, shift,
                    db.generateDateLogin(now, shift).takeUnless { it.after(now) }
                        ?: db.generateDateLogin(Date(now.time - 86_400_000L), shift), db.getVehicles(),
                    entryPos, exitPos, settings.getString("restribusiid", "")!!,
                    db.loadPosInfo(entryPos), db.loadPosConfigurationInfo(entryPos),
                    db.loadPosConfigurationInfo(exitPos))
            }
        }
        // set on the main thread, where the screen's first layout composes what reads it
        withContext(Dispatchers.Main) { session = loaded }
    }

    // Replaces the default back action. The logout note is written first, and the activity
    // finishes with RESULT_OK even when the connection or the server time fails, in which case no
    // note is written.
    BackHandler {
        scope.launch {
            withDatabase(settings, onError) { db ->
                db.getServerTime()?.let { db.logoutNote(userId, Date(it.time)) }
            }
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    // Sets the tab order of the bottom bar; the when below must cover every entry listed here.
    val routes = listOf(WorkRoute.PintuMasuk, WorkRoute.PintuKeluar, WorkRoute.PintuManual,
        WorkRoute.Restribusi, WorkRoute.Valet)
    Scaffold(bottomBar = {
        NavigationBar {
            routes.forEach {
                // Selecting a tab also clears the shared message, so an error from one form does
                // not show under another.
                NavigationBarItem(selected = route == it,
                    onClick = { route = it; message = "" },
                    icon = { Icon(it.icon, contentDescription = it.route) },
                    label = { Text(it.route) })
            }
        }
    }) { padding ->
        Column(modifier = Modifier
            .padding(padding)
            .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Copied into a local val so the null check smart-casts; a delegated state property
            // cannot be smart-cast.
            val current = session
            // Until the load finishes this shows the loading text, and after a failed load it
            // shows the error instead of any form.
            if (current == null) {
                Text(text = message.ifEmpty { "Memuat…" })
                // Returning from the Column lambda skips both the forms and the message line
                // below.
                return@Column
            }
            when (route) {
                WorkRoute.PintuMasuk -> EntryForm(current, userId, shiftId, settings) { message = it }
                // The three exit-style tabs share ExitForm; route selects its behaviour, and
                // ExitForm keys its own state on it.
                WorkRoute.PintuKeluar -> ExitForm(current, userId, shiftId, settings, route) { message = it }
                WorkRoute.PintuManual -> ExitForm(current, userId, shiftId, settings, route) { message = it }
                WorkRoute.Valet -> ExitForm(current, userId, shiftId, settings, route) { message = it }
                WorkRoute.Restribusi -> RestribusiForm(current, userId, shiftId, settings) { message = it }
            }
            // Shown under whichever form is active, so every form reports here.
            Text(text = message)
        }
    }
}

/**
 * Shows one chip per vehicle map, selected when its id equals selected, labelled with the map's
 * nama or with the id when nama is missing; the row scrolls sideways when the chips are wider than
 * the screen.
 */
@Composable
private fun VehicleChoice(session: WorkSession, selected: String, onSelect: (String) -> Unit) {
    Row(modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        session.vehicles.forEach {
            val id = it["id"] as String
            FilterChip(selected = selected == id, onClick = { onSelect(id) },
                label = { Text(it["nama"] as String? ?: id) })
        }
    }
}

/** Trx Masuk: plate and vehicle type give a new open transaction and its printed ticket. */
@Composable
private fun EntryForm(session: WorkSession, userId: String, shiftId: String,
                      settings: SharedPreferences, onMessage: (String) -> Unit) {
    val activity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()
    var plate by remember { mutableStateOf("") }
    // Defaults to the first vehicle's id, or to an empty string when there are no vehicles, which
    // keeps the button disabled.
    var vehicle by remember { mutableStateOf(session.vehicles.firstOrNull()?.get("id") as String? ?: "") }

    // Plates are upper-cased as typed, so the open-transaction check and the stored plate use one
    // case.
    OutlinedTextField(value = plate, onValueChange = { plate = it.uppercase() },
        label = { Text("No Polisi") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    VehicleChoice(session, vehicle) { vehicle = it }
    Button(onClick = {
        scope.launch {
            // The check and the insert run in one job over one connection.
            val trx = withDatabase(settings, onMessage) { db ->
                if (db.loadOpenTransaction(plate)) {
                    onMessage("$plate masih di dalam")
                    return@withDatabase null
                }
                val now = db.getServerTime()!!
                val trx = ParkingTransaction(null)
                // The same value serves as the transaction id and as the number encoded in the
                // ticket's barcode.
                trx.transactionId = newTransactionId(session.entryPos, now)
                trx.noBarcode = trx.transactionId
                trx.noPolisi = plate
                trx.idKendaraan = vehicle
                trx.idPintuMasuk = session.entryPos
                trx.idOpMasuk = userId
                trx.idShiftMasuk = shiftId
                trx.waktuMasuk = now
                // The shift's computed login time is stored with the entry, next to the operator
                // and shift ids.
                trx.pmLogin = session.loginTime
                if (db.insertTransaction(trx)) trx else { onMessage(db.connMessage); null }
            } ?: return@launch
            // The vehicle name printed on the ticket is looked up in the session list and falls
            // back to the id.
            val name = session.vehicles.firstOrNull { it["id"] == vehicle }?.get("nama") as String? ?: vehicle
            startPrintPreview(activity, settings, ParkingUtils().printTicketBuilder(session.software,
                session.entryTerminal, trx, name, footerOf(session.entryConfig)))
            onMessage("Tiket ${trx.noBarcode}")
            // Only the plate is cleared after a ticket; the vehicle choice stays for the next car.
            plate = ""
        }
    }, enabled = plate.isNotBlank() && vehicle.isNotEmpty()) {
        Text(text = "Masuk")
    }
}

/**
 * Trx Keluar (ticket barcode, typed or scanned), Trx Manual (typed plate of a lost ticket, which adds
 * the tarif's fine) and Valet (which adds the tarif's valet charge): the open transaction, its fee,
 * payment in cash or through PaymentModuleActivity, the exit recorded and the receipt printed.
 */
@Composable
private fun ExitForm(session: WorkSession, userId: String, shiftId: String,
                     settings: SharedPreferences, route: WorkRoute, onMessage: (String) -> Unit) {
    val activity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()
    // Keyed on route, so moving between the three tabs that share this form starts with an empty
    // code and no quote.
    var code by remember(route) { mutableStateOf("") }
    var quote by remember(route) { mutableStateOf<ExitQuote?>(null) }

    // A cancelled scan, or one without contents, leaves the typed code unchanged.
    val onScan: (SunmiScanIntentResult?) -> Unit = { result -> result?.contents?.let { code = it } }
    // All three launchers are registered on every composition, even on tabs without the Scan
    // button, so their order stays stable; the Scan button picks which one to launch.
    val scan = rememberLauncherForActivityResult(SunmiScanContract(), onScan)
    val oldScan = rememberLauncherForActivityResult(SunmiOldScanContract(), onScan)
    val qrScan = rememberLauncherForActivityResult(SunmiQrScanContract(), onScan)

    // The exit is recorded before the payment module starts: it marks the order paid by card
    // (cara_bayar 3) or QRIS only on a closed transaction. Cancelled, it stays a cash exit.
    val printReceipt: (ExitQuote, String) -> Unit = { paid, how ->
        startPrintPreview(activity, settings, ParkingUtils().printReceiptBuilder(session.user,
            session.software, paid.trx, "Struk Parkir", paid.amount, footerOf(session.exitConfig)))
        onMessage("${paid.trx.noPolisi} keluar, ${"%,d".format(Locale.getDefault(), paid.amount)} $how")
        quote = null
        code = ""
    }
    // Handles the result of PaymentModuleActivity. The quote is read when the result arrives; if
    // it was cleared in the meantime, nothing is printed.
    val payment = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val paid = quote ?: return@rememberLauncherForActivityResult
        // Result codes from 0x1000 up are labelled prepaid card, and RESULT_FIRST_USER is labelled
        // QRIS. Any other code, including RESULT_OK and RESULT_CANCELED, is labelled cash; in
        // every case the receipt prints and the form resets.
        printReceipt(paid, when {
            it.resultCode >= 0x1000 -> "kartu prabayar"
            it.resultCode == Activity.RESULT_FIRST_USER -> "QRIS"
            else -> "tunai"
        })
    }
    // Only RESULT_FIRST_USER is reported, showing the card's csn extra (empty when absent); other
    // results leave both the message and the open quote as they were.
    val memberCard = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_FIRST_USER)
            onMessage("Kartu ${it.data?.getStringExtra("csn") ?: ""}")
    }

    // With cash true the receipt prints at once; with false the closed order goes to
    // PaymentModuleActivity.
    val closeExit: (ExitQuote, Boolean) -> Unit = { open, cash ->
        scope.launch {
            val closed = withDatabase(settings, onMessage) { db ->
                val trx = open.trx
                // The stored plate is captured before the fields change and passed to
                // updateTransaction along with the updated record.
                val oldNopol = trx.noPolisi ?: ""
                trx.idPintuKeluar = session.exitPos
                trx.idOpKeluar = userId
                trx.idShiftKeluar = shiftId
                // bayarKeluar includes the fine and any valet charge, while _denda keeps the fine
                // alone.
                trx.bayarKeluar = open.amount
                trx._denda = open.denda
                // Set to 0 for both buttons at this point.
                trx._cara_bayar = 0
                // Both tanggal and waktuKeluar take the server time fixed when the quote was made,
                // not the time of this press.
                trx.tanggal = open.now
                trx.pkLogin = session.loginTime
                trx.waktuKeluar = open.now
                db.updateTransaction(trx, oldNopol).also { if (!it) onMessage(db.connMessage) }
            } ?: false
            // After a failed update nothing prints and the payment module does not start; the
            // quote stays, so the cashier can press again.
            if (!closed) return@launch
            if (cash) {
                printReceipt(open, "tunai")
            } else {
                val intent = Intent(activity, PaymentModuleActivity::class.java)
                // The payment module receives the exit pos as the site id and the barcode number
                // as the order id, plus the closed transaction and the session's user and software
                // records.
                intent.putExtra("siteid", session.exitPos)
                intent.putExtra("orderid", open.trx.noBarcode)
                intent.putExtra("nopol", open.trx.noPolisi)
                intent.putExtra("amount", open.amount)
                intent.putExtra("user", session.user)
                intent.putExtra("software", session.software)
                intent.putExtra("trx", open.trx)
                payment.launch(intent)
            }
        }
    }

    // Upper-cased like the plate fields; on the manual tab it holds a plate, and on the other tabs
    // a ticket number.
    OutlinedTextField(value = code, onValueChange = { code = it.uppercase() },
        label = { Text(if (route == WorkRoute.PintuManual) "No Polisi" else "No Tiket") },
        singleLine = true, modifier = Modifier.fillMaxWidth())
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = {
            scope.launch {
                // The quote is replaced by the job's result, so a failed search also clears any
                // earlier quote and its payment buttons.
                quote = withDatabase(settings, onMessage) { db ->
                    val found = ArrayList<ParkingTransaction>()
                    // found receives the matching transactions, and only the first one is used.
                    if (!db.loadTransaction(code, found)) {
                        onMessage(db.connMessage)
                        return@withDatabase null
                    }
                    val trx = found[0]
                    // Only status 1 can be quoted; any other status is reported as already out.
                    if (trx.status != 1) {
                        onMessage("${trx.noBarcode} sudah keluar")
                        return@withDatabase null
                    }
                    val tarif = db.loadVehivcleTarifInfo(trx.idKendaraan)
                    if (tarif == null) {
                        onMessage(db.connMessage)
                        return@withDatabase null
                    }
                    val now = db.getServerTime()!!
                    val plate = trx.noPolisi ?: ""
                    // Counts whole minutes, truncated, so 119 seconds counts as 1 minute;
                    // waktuMasuk must be set on a transaction that reaches this point.
                    val minutes = (now.time - trx.waktuMasuk!!.time) / 60000
                    var note = "$minutes menit"
                    var amount = parkingFee(tarif, minutes)
                    // VIP takes precedence over member, and either one replaces the computed fee
                    // before any fine or valet charge is added.
                    if (db.isValidNopolVIP(plate) != null) {
                        amount = 0
                        note += ", VIP"
                    } else if (db.isValidNopolMember(plate) != null) {
                        amount = tarif._tarif_member
                        note += ", member"
                    }
                    // The fine applies only on the manual tab, and it is added even for VIP and
                    // member plates.
                    val denda = if (route == WorkRoute.PintuManual) tarif._denda else 0
                    if (route == WorkRoute.Valet) {
                        // The valet charge is stored on the transaction and added to the amount,
                        // including for VIP plates.
                        trx._valet_charge = tarif._tarif_valet
                        amount += tarif._tarif_valet
                    }
                    // For example, a fee of 7000 on the manual tab with a fine of 20000 gives a
                    // quote of 27000 with denda 20000.
                    ExitQuote(trx, now, amount + denda, denda, note)
                }
            }
        }, enabled = code.isNotBlank()) {
            Text(text = "Cari")
        }
        // Scanning is offered only on the exit tab; the manual tab expects a typed plate.
        if (route == WorkRoute.PintuKeluar) {
            Button(onClick = {
                val packageManager = activity.packageManager
                when {
                    // Picks the first scanner whose intent resolves to an installed activity,
                    // trying the QR scanner before the older one; when neither resolves, it falls
                    // back to the third launcher.
                    packageManager.resolveActivity(SunmiQrScanOptions().createScanIntent(activity), 0) != null ->
                        qrScan.launch(SunmiQrScanOptions())
                    packageManager.resolveActivity(SunmiOldScanOptions().createScanIntent(activity), 0) != null ->
                        oldScan.launch(SunmiOldScanOptions())
                    else -> scan.launch(SunmiScanOptions())
                }
            }) {
                Text(text = "Scan")
            }
        }
    }

    // Returns from the composable when there is no quote, so the amount and the payment buttons
    // appear only after a successful search.
    val open = quote ?: return
    Text(text = "${open.trx.noPolisi} (${open.trx.idKendaraan}), ${open.note}")
    Text(text = "Bayar: ${"%,d".format(Locale.getDefault(), open.amount)}")
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(onClick = { closeExit(open, true) }) { Text(text = "Tunai") }
        Button(onClick = { closeExit(open, false) }) { Text(text = "Non Tunai") }
        // Opens MemberCardActivity for the plate without closing the transaction; its result only
        // sets the message.
        Button(onClick = {
            val intent = Intent(activity, MemberCardActivity::class.java)
            intent.putExtra("siteid", session.exitPos)
            intent.putExtra("nopol", open.trx.noPolisi)
            intent.putExtra("user", session.user)
            intent.putExtra("software", session.software)
            memberCard.launch(intent)
        }) { Text(text = "Kartu Member") }
    }
}

/** Restribusi: plate and vehicle type give one closed transaction paying the tarif, and its receipt. */
@Composable
private fun RestribusiForm(session: WorkSession, userId: String, shiftId: String,
                           settings: SharedPreferences, onMessage: (String) -> Unit) {
    val activity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()
    var plate by remember { mutableStateOf("") }
    var vehicle by remember { mutableStateOf(session.vehicles.firstOrNull()?.get("id") as String? ?: "") }

    OutlinedTextField(value = plate, onValueChange = { plate = it.uppercase() },
        label = { Text("No Polisi") }, singleLine = true, modifier = Modifier.fillMaxWidth())
    VehicleChoice(session, vehicle) { vehicle = it }
    Button(onClick = {
        scope.launch {
            // Restribusi has no open-transaction check, so each press inserts a new transaction.
            val trx = withDatabase(settings, onMessage) { db ->
                val tarif = db.loadVehivcleTarifInfo(vehicle)
                if (tarif == null) {
                    onMessage(db.connMessage)
                    return@withDatabase null
                }
                val now = db.getServerTime()!!
                val trx = ParkingTransaction(null)
                trx.transactionId = newTransactionId(session.restribusiPos, now)
                trx.noBarcode = trx.transactionId
                trx.noPolisi = plate
                trx.idKendaraan = vehicle
                trx.idPintuMasuk = session.restribusiPos
                trx.idOpMasuk = userId
                trx.idShiftMasuk = shiftId
                // The tarif's base fee is paid at once, and parkingFee is not used here.
                trx.bayarMasuk = tarif.tarif
                trx.waktuMasuk = now
                // Entry and exit share the same server time, so the transaction is closed as it is
                // created.
                trx.waktuKeluar = now
                trx.pmLogin = session.loginTime
                if (db.insertTransactionRestribusi(trx)) trx else { onMessage(db.connMessage); null }
            } ?: return@launch
            // The receipt prints bayarMasuk as its amount and has no footer.
            startPrintPreview(activity, settings, ParkingUtils().printReceiptBuilder(session.user,
                session.software, trx, "Restribusi", trx.bayarMasuk, emptyList()))
            onMessage("${trx.noPolisi} ${"%,d".format(Locale.getDefault(), trx.bayarMasuk)}")
            plate = ""
        }
    }, enabled = plate.isNotBlank() && vehicle.isNotEmpty()) {
        Text(text = "Bayar")
    }
}
