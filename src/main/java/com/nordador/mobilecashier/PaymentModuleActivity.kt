/*
 * Runs the payment step for one parking order, taking the site, order id, plate, amount and user,
 * software and transaction records from the launching intent, and lets the cashier pay by prepaid
 * card, by QRIS, or choose between the two. onCreate reads the settings and extras, counts the
 * usable methods and calls startPreview, which either shows a chooser or goes straight to
 * handlePrepaid or handleQris. For prepaid, a worker thread builds readerLib, setupReader loads
 * each bank's SAM slot and config, and processCardTrx reads the balance and then deducts. That
 * call is made either after findCard on the external reader or from onNewIntent when the phone's
 * own NFC sees a tag. For QRIS, CoolQrisPayment asks the backend for a QR code on a thread and
 * then polls the parking database through isQrisSuccess. The activity finishes with RESULT_OK on
 * cancel, RESULT_FIRST_USER when QRIS is paid, and 0x1000 plus the card's bank code when a prepaid
 * deduct succeeds.
 */
package com.nordador.mobilecashier

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.NfcF
import android.os.Build
import android.os.Bundle
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.constant.ReadrDrivers
import com.nordador.mobilecashier.database.ParkingDatabase
import com.nordador.mobilecashier.structure.ParkingTransaction
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme
import com.nordador.organicdrv.OrganicDriver
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import coil.size.Size
import com.nordador.mobilecashier.R
import com.nordador.mobilecashier.api.BackendConfig
import com.nordador.mobilecashier.api.BackendRespons
import com.nordador.mobilecashier.api.ItcnBackend
import com.nordador.mobilecashier.api.NordadorBackend
import com.nordador.mobilecashier.constant.QrisApiDrivers
import com.nordador.mobilecashier.utils.ImageUtils
import com.nordador.mobilecashier.utils.ParkingUtils
import java.io.ByteArrayOutputStream
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds state that two threads share: the reader is built and configured on a worker thread, while
 * NFC intents and Compose callbacks arrive on the main thread, so readerReady and the reader's own
 * monitor keep those two paths in step.
 */
class PaymentModuleActivity : ComponentActivity() {
    /**
     * Stays null until the worker thread in handlePrepaid builds it; setupReader does nothing
     * while it is null, and onNewIntent uses the same object as its lock.
     */
    private var myReader: readerLib? = null
    /**
     * Set in onCreate when the configured driver is the first entry of ReadrDrivers.names(). In
     * that mode cards come through Android foreground dispatch into onNewIntent rather than
     * through findCard polling, and onResume and onPause turn that dispatch on and off.
     */
    private var requireNFCInit: Boolean = false
    /**
     * Ensures handlePrepaid builds the reader at most once for this activity; it becomes true even
     * when no debug certificate was stored, so later calls also skip the build.
     */
    private var hasNFCInit: Boolean = false
    /**
     * Written by the worker thread after setupReader has finished and read on the main thread in
     * onNewIntent, so it must be volatile for the main thread to see the change.
     */
    @Volatile private var readerReady: Boolean = false

    /**
     * Order data copied from the intent extras in onCreate; amount is the value processCardTrx
     * deducts, and the lateinit records throw if they are read before onCreate has run.
     */
    var siteId: String = ""
    var orderId: String = ""
    var nopol: String = ""
    var amount: Int = 0
    lateinit var user: UserInfoRecord
    lateinit var software: SoftwareInfoRecord
    lateinit var trx: ParkingTransaction

    /**
     * Parses each pair of characters as one base-16 byte, so "0AFF" gives 0x0A and then 0xFF,
     * which becomes -1 as a signed Byte; an odd length fails the check with IllegalStateException,
     * and a non-hex pair throws NumberFormatException.
     */
    private fun hexToByteArray(hex: String): ByteArray {
        check(hex.length % 2 == 0) { "Must have an even length" }
        return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    /**
     * BRI batch and reference counters and the time of the last counter reset; onCreate loads them
     * from preferences, setupReader sets them back to zero on a new day, and they go to
     * briSetConfig.
     */
    private var briBatch: Int = 0
    private var briReference: Int = 0
    private var briLastTrans: Long = 0


    /**
     * Merchant and terminal ids per bank, filled by setupReader from the native config strings and
     * used by processCardTrx to pick the ids for the receipt; a bank without config keeps empty
     * strings.
     */
    private var mandiriMid: String = ""
    private var mandiriTid : String = ""

    private var bniMid: String = ""
    private var bniTid : String = ""

    private var briMid: String = ""
    private var briTid : String = ""

    private var bcaMid: String = ""
    private var bcaTid : String = ""

    private var dkiMid: String = ""
    private var dkiTid : String = ""

    // -------------------- SETUP READER --------------------
    fun setupReader(hasSlavePrepaid:Boolean) {
        // Returns without configuring anything when the reader has not been built yet.
        val reader = myReader ?: return

        // Sets all four LED states while configuring; the three clears at the end leave only idle
        // lit.
        reader.ledSetIdle()
        reader.ledSetBusy()
        reader.ledSetError()
        reader.ledSetOk()

        if (reader.mandiriEnabled()) {
            // Single-slot array used as an out parameter that the JNI call fills with one
            // comma-separated config string.
            val configMandiri = arrayOfNulls<String>(1)
            if (reader.nativeLibrary.hasMandiriCfgJNI()) {
                reader.nativeLibrary.getMandiriCfgJNI(configMandiri)
                // Throws NullPointerException if the native call left the slot null.
                val data = configMandiri[0]!!
                // Splits on commas and drops trailing empty fields, so "A,B,C,1," becomes four
                // fields; Mandiri reads three hex fields and then a decimal slot, and a shorter
                // string throws on indexing.
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                val dec = hexToByteArray(array[0])
                val hex = hexToByteArray(array[1])
                val sam = hexToByteArray(array[2])
                // Integer.parseInt throws NumberFormatException when the slot field is not a
                // decimal number.
                val slot = Integer.parseInt(array[3])

                mandiriMid = array[1]
                mandiriTid = array[2]

                // When a slave reader is configured, bit 0x10 is added to the slot, so slot 2
                // becomes 18; without a config string the slot is just 16 or 0.
                if(hasSlavePrepaid){
                    reader.readerMandiriSetSamSlot(16 or slot)
                }else{
                    reader.readerMandiriSetSamSlot(slot)
                }
                reader.mandiriDeductSetConfig(dec, hex, sam)
            }else{
                if(hasSlavePrepaid){
                    reader.readerMandiriSetSamSlot(16)
                }else {
                    reader.readerMandiriSetSamSlot(0)
                }
            }
        }

        if (reader.bniEnabled()) {
            val configBni = arrayOfNulls<String>(1)
            // BNI reads a hex config from field 0, a hex key from field 2 and a decimal slot from
            // field 3, and keeps fields 1 and 2 as its merchant and terminal ids.
            if (reader.nativeLibrary.hasBNICfgJNI()) {
                reader.nativeLibrary.getBNICfgJNI(configBni)
                val data = configBni[0]!!
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                val cfg = hexToByteArray(array[0])
                val key = hexToByteArray(array[2])
                val slot = Integer.parseInt(array[3])

                bniMid = array[1]
                bniTid = array[2]

                if(hasSlavePrepaid){
                    reader.readerBniSetSamSlot(16 or slot)
                }else{
                    reader.readerBniSetSamSlot(slot)
                }
                reader.bniSetConfig(cfg, key)
            }else{
                if(hasSlavePrepaid){
                    reader.readerBniSetSamSlot(16)
                }else {
                    reader.readerBniSetSamSlot(0)
                }
            }
        }

        if (reader.briEnabled()) {
            val configBri = arrayOfNulls<String>(1)
            // BRI reads three hex fields and a decimal slot, and before loading them it resets the
            // daily counters if the last reset was on another calendar day.
            if (reader.nativeLibrary.hasBRICfgJNI()) {
                reader.nativeLibrary.getBRICfgJNI(configBri)
                val data = configBri[0]!!
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                val cfg = hexToByteArray(array[0])
                val key = hexToByteArray(array[1])
                val sam = hexToByteArray(array[2])
                val slot = Integer.parseInt(array[3])

                briMid = array[0]
                briTid = array[1]

                // briLastTrans is 0 on a first run, which gives a date in a year long past, so the
                // reset below always happens the first time.
                val oldDate = Date(briLastTrans)
                val calOld = Calendar.getInstance().apply { time = oldDate }
                val calNow = Calendar.getInstance()
                // Both the day of year and the year are compared because the same day of year a
                // year apart must still count as a new day.
                if ((calOld.get(Calendar.DAY_OF_YEAR) != calNow.get(Calendar.DAY_OF_YEAR)) ||
                    (calOld.get(Calendar.YEAR) != calNow.get(Calendar.YEAR))
                ) {
                    // The reset is saved so that a restart later the same day loads the zeros and
                    // the new timestamp rather than the old counters.
                    val sharedPrefs =
                        getSharedPreferences("softdata.dat", MODE_PRIVATE)
                    sharedPrefs.edit()
                        .putLong("brilasttrans", calNow.time.time)  // save new timestamp
                        .putInt("brireference", 0)
                        .putInt("bribatch", 0)
                        .apply()
                    briLastTrans = calNow.time.time
                    briBatch = 0
                    briReference = 0
                }
                if(hasSlavePrepaid){
                    reader.readerBriSetSamSlot(16 or slot)
                }else {
                    reader.readerBriSetSamSlot(slot)
                }
                // toByte keeps only the low eight bits, so a batch of 200 is passed as -56.
                reader.briSetConfig(cfg, key, sam, briBatch.toByte(), briReference)
            }else{
                if(hasSlavePrepaid){
                    reader.readerBriSetSamSlot(16)
                }else {
                    reader.readerBriSetSamSlot(0)
                }
            }
        }

        if (reader.bcaEnabled()) {
            val configBca = arrayOfNulls<String>(1)
            // BCA passes fields 0 and 1 to bcaSetConfig as text and reads the decimal slot from
            // field 2.
            if (reader.nativeLibrary.hasBCACfgJNI()) {
                reader.nativeLibrary.getBCACfgJNI(configBca)
                val data = configBca[0]!!
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                // A fresh single null slot passed to bcaSetConfig as an out parameter; nothing is
                // read back from it afterwards.
                val key = arrayOfNulls<String>(1)
                val slot = Integer.parseInt(array[2])

                bcaMid = array[0]
                bcaTid = array[1]

                if(hasSlavePrepaid){
                    reader.readerBcaSetSamSlot(16 or slot)
                }else {
                    reader.readerBcaSetSamSlot(slot)
                }
                reader.bcaSetConfig(array[0], array[1], 0, key)
            }else{
                if(hasSlavePrepaid){
                    reader.readerBcaSetSamSlot(16)
                }else {
                    reader.readerBcaSetSamSlot(0)
                }
            }
        }
        if (reader.dkiEnabled()) {
            val configDki = arrayOfNulls<String>(1)
            var slot = 0
            // DKI fields 0 and 1 are text, turned into UTF-8 bytes for dkiSetConfig, and field 2
            // is the decimal slot.
            if (reader.nativeLibrary.hasDKICfgJNI()) {
                reader.nativeLibrary.getDKICfgJNI(configDki)
                val data = configDki[0]!!
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                val terminal = array[0].encodeToByteArray()
                val merchant = array[1].encodeToByteArray()
                slot = Integer.parseInt(array[2])

                dkiMid = array[0]
                dkiTid = array[1]

                if(hasSlavePrepaid){
                    reader.readerDkiSetSamSlot(16 or slot)
                }else {
                    reader.readerDkiSetSamSlot(slot)
                }
                reader.dkiSetConfig(terminal, merchant, 0)
            }else{
                if(hasSlavePrepaid){
                    reader.readerDkiSetSamSlot(16)
                }else {
                    reader.readerDkiSetSamSlot(0)
                }
            }

            // Developer mode is switched off whenever DKI is enabled, whether or not a config
            // string was present.
            reader.dkiSetDevMode(false)
        }

        reader.ledClrBusy()
        reader.ledClrError()
        reader.ledClrOk()
    }

    // -------------------- DATABASE UPDATE --------------------
    fun updatePrepaid(transaction: ParkingTransaction) : Boolean{
        var result = false
        val sharedPrefs =
            getSharedPreferences("softdata.dat", MODE_PRIVATE)
        val dbhost = sharedPrefs.getString("dbhost", "")!!
        val dbuser = sharedPrefs.getString("dbuser", "")!!
        val dbpwd = sharedPrefs.getString("dbpwd", "")!!
        val dbname = sharedPrefs.getString("dbname", "")!!
        val dbport = sharedPrefs.getString("dbport", "")!!

        val parking = ParkingDatabase()
        if(parking.connect(dbhost, dbport, dbname, dbuser, dbpwd)){
            // Disconnect runs only after a successful connect, once the update result is known.
            result = parking.updatePrepaidTransaction(transaction)
            parking.disconnect()
        }else{
            result = false
        }
        return result
    }

    // -------------------- HANDLE LOGIC --------------------
    fun handlePrepaid(certDebugRespons: String, hasSlavePrepaid: Boolean, prepaidDriver: String, prepaidSlaveDriver: String) {
        // The waiting screen is shown at once on the calling thread, before the reader thread
        // starts, so the cashier sees the prompt while the reader is built.
        setContent {
            MobileCashierTheme(darkTheme = false, dynamicColor = false) {
                HandlePrepaidSurface(this@PaymentModuleActivity)
            }
        }

        if (!hasNFCInit) {
            // With no stored debug certificate no reader is built, and because hasNFCInit is still
            // set below, this activity never tries again.
            if (certDebugRespons.isNotEmpty()) {
                if(hasSlavePrepaid) {
                    // Building the reader, configuring the banks and waiting in findCard all
                    // block, so they run on a worker thread; setContent has to go through
                    // runOnUiThread. ReadrDrivers.names().indexOf gives -1 for a driver name that
                    // is not in the list.
                    Thread {
                        myReader = readerLib(
                            this@PaymentModuleActivity,
                            true, ReadrDrivers.names().indexOf(prepaidDriver), ReadrDrivers.names().indexOf(prepaidSlaveDriver)
                        )
                        myReader?.let {
                            // Debug activation and the beep come before setupReader, and
                            // readerReady is set only after it, so onNewIntent ignores tags until
                            // every bank is configured.
                            it.activateDebug(this@PaymentModuleActivity, certDebugRespons)
                            it.beep()
                            setupReader(hasSlavePrepaid)
                            readerReady = true

                            // Buffers that findCard fills; the shown code does not read them
                            // afterwards.
                            val array1 = ByteArray(16)
                            val array2 = ByteArray(1)
                            val array3 = IntArray(1)


                            it.ledClrIdle()
                            it.ledSetBusy()
                            // In phone NFC mode the thread ends here with the busy LED still lit,
                            // and payment continues in onNewIntent when Android delivers a tag.
                            if (requireNFCInit) return@Thread
                            // findCard gets 5000 as its first argument; true leads to the balance
                            // and deduct, false lights the error LED and shows the no-card screen.
                            if (it.findCard(5000, array1, array2, array3)) {
                                // Single-element out arrays that processCardTrx fills with bank
                                // code, card reference, starting balance, final balance, receipt
                                // string and error code.
                                val bank = IntArray(1)
                                val csn = Array(1) { "" }
                                val bal = IntArray(1)
                                val balAkhir = IntArray(1)
                                val rep = Array(1) { "" }
                                val ret = IntArray(1)

                                val result =
                                    processCardTrx(it, bank, csn, bal, balAkhir, rep, ret)
                                it.ledClrBusy()
                                if (result) {
                                    it.ledSetOk()
                                } else {
                                    it.ledSetError()
                                }

                                // Compose content can only be replaced on the main thread, so the
                                // result screen is posted there with the filled arrays and the
                                // reader.
                                runOnUiThread { setContent {
                                    PrepaidResultTheme(
                                        ret,
                                        bank,
                                        csn,
                                        bal,
                                        balAkhir,
                                        this@PaymentModuleActivity,
                                        result,
                                        rep,
                                        it
                                    )()
                                } }
                            } else {
                                it.ledClrBusy()
                                it.ledSetError()
                                runOnUiThread { setContent {
                                    PrepaidResultPreviewContent(it)()
                                } }
                            }
                        }
                    }.start()
                }else{
                    // Same flow as the slave branch, with a single driver index passed to
                    // readerLib and the non-slave result screens.
                    Thread {
                        myReader = readerLib(
                            this@PaymentModuleActivity,
                            true, ReadrDrivers.names().indexOf(prepaidDriver)
                        )
                        myReader?.let {
                            it.activateDebug(this@PaymentModuleActivity, certDebugRespons)
                            it.beep()
                            setupReader(hasSlavePrepaid)
                            readerReady = true

                            val array1 = ByteArray(16)
                            val array2 = ByteArray(1)
                            val array3 = IntArray(1)


                            it.ledClrIdle()
                            it.ledSetBusy()
                            if (requireNFCInit) return@Thread
                            if (it.findCard(5000, array1, array2, array3)) {
                                val bank = IntArray(1)
                                val csn = Array(1) { "" }
                                val bal = IntArray(1)
                                val balAkhir = IntArray(1)
                                val rep = Array(1) { "" }
                                val ret = IntArray(1)

                                val result =
                                    processCardTrx(it, bank, csn, bal, balAkhir, rep, ret)
                                it.ledClrBusy()
                                if (result) {
                                    it.ledSetOk()
                                } else {
                                    it.ledSetError()
                                }

                                runOnUiThread { setContent {
                                    ResultTheme(
                                        ret,
                                        bank,
                                        csn,
                                        bal,
                                        balAkhir,
                                        this@PaymentModuleActivity,
                                        result,
                                        rep,
                                        it
                                    )
                                } }
                            } else {
                                it.ledClrBusy()
                                it.ledSetError()
                                runOnUiThread { setContent {
                                    PrepaidPreviewTheme(it)()
                                } }
                            }
                        }
                    }.start()
                }
            }
            hasNFCInit = true
        }
    }

    /**
     * Replaces the screen with the QRIS surface and passes on the prepaid settings so that screen
     * can go back to prepaid payment.
     */
    fun handleQris(hasPrepaid: Boolean, availPayMethod:Int, certDebugRespons: String, hasSlavePrepaid: Boolean, prepaidDriver: String, prepaidSlaveDriver: String) {
        setContent {
            MobileCashierTheme(darkTheme = false, dynamicColor = false) {
                QrisPaymentSurface(this@PaymentModuleActivity, hasPrepaid, availPayMethod, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)()
            }
        }
    }

    /**
     * Picks the first screen from the number of usable methods: 2 shows the chooser, 1 opens
     * prepaid if hasPrepaid is set and QRIS otherwise, and 0 leaves the screen unchanged. For
     * example hasPrepaid false and hasQris true give a count of 1 and call handleQris.
     */
    fun startPreview(hasPrepaid: Boolean, availPayMethod:Int, certDebugRespons: String, hasSlavePrepaid: Boolean, prepaidDriver: String, prepaidSlaveDriver: String) {
        if(availPayMethod > 1){
            setContent {
                MobileCashierTheme(darkTheme = false, dynamicColor = false) {
                    StartPreviewSurface(this@PaymentModuleActivity, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver, hasPrepaid, availPayMethod)()
                }
            }
        }else if(hasPrepaid){
            handlePrepaid(certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)
        }
        else if (hasQris) {
            // false is passed because in this branch QRIS is the only method, so the QRIS screen
            // offers cancel rather than back.
            handleQris(false, availPayMethod, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)
        }
    }

    /**
     * Derived in onCreate from whether a debug certificate string is stored.
     */
    private var hasPrepaidDebugResponse: Boolean = false

    /**
     * hasPrepaid starts as the stored setting and may be reduced in onCreate; hasQris is the
     * stored setting and is also read by startPreview.
     */
    private var hasPrepaid: Boolean = false
    private var hasQris: Boolean = false

    /// ------------- INIT ----------
    public override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here: settings and extras are read first, then availability is worked out,
        // and startPreview runs last because the screens it builds read these fields.
        super.onCreate(savedInstanceState)

        val sharedPrefs =
            getSharedPreferences("softdata.dat", MODE_PRIVATE)

        hasPrepaid = sharedPrefs.getBoolean("hasprepaid", false)
        hasQris = sharedPrefs.getBoolean("hasqris", false)
        val hasSlavePrepaid = sharedPrefs.getBoolean("hasslaveprepaid", false)
        // Defaults to the first driver name, which also makes requireNFCInit true when nothing is
        // stored.
        val prepaidDriver = sharedPrefs.getString("prepaiddriver", ReadrDrivers.names()[0])!!
        val prepaidSlaveDriver = sharedPrefs.getString("prepaidslavedriver", "")!!
        val certDebugRespons = sharedPrefs.getString("cert_debug_respons", "")!!

        // Loaded before setupReader, which compares briLastTrans with today and passes the
        // counters to the reader.
        briBatch = sharedPrefs.getInt("bribatch", 0)
        briReference = sharedPrefs.getInt("brireference", 0)
        briLastTrans = sharedPrefs.getLong("brilasttrans", 0)

        hasPrepaidDebugResponse = certDebugRespons.isNotEmpty()

        // The !! throws when the extras bundle is missing; a missing "amount" key gives 0 from
        // getInt.
        siteId = intent.extras?.getString("siteid")!!
        orderId = intent.extras?.getString("orderid")!!
        nopol = intent.extras?.getString("nopol")!!
        amount = intent.extras?.getInt("amount")!!
        // From API 33 the typed getSerializable is used; older versions use the untyped call and a
        // cast, which throws when the value is absent.
        user = if (Build.VERSION.SDK_INT >= 33) {
            intent.extras?.getSerializable("user", UserInfoRecord::class.java)!!
        } else {
            intent.extras?.getSerializable("user") as UserInfoRecord
        }
        software = if (Build.VERSION.SDK_INT >= 33) {
            intent.extras?.getSerializable("software", SoftwareInfoRecord::class.java)!!
        } else {
            (intent.extras?.getSerializable("software") as SoftwareInfoRecord?)!!
        }
        trx = if (Build.VERSION.SDK_INT >= 33) {
            intent.extras?.getSerializable("trx", ParkingTransaction::class.java)!!
        } else {
            (intent.extras?.getSerializable("trx") as ParkingTransaction?)!!
        }

        // Index 0 of the driver list means the phone's built-in NFC is used, so cards come through
        // foreground dispatch.
        requireNFCInit = ReadrDrivers.names().indexOf(prepaidDriver) == 0

        // With the phone NFC driver, prepaid stays available only when a slave reader is
        // configured; for example hasPrepaid true, first driver and no slave makes it false.
        if(hasPrepaid){
            if(ReadrDrivers.names()[0] == prepaidDriver) {
                hasPrepaid = hasSlavePrepaid
            }
        }

        // Prepaid also needs a stored debug certificate, because handlePrepaid builds no reader
        // without one.
        if(hasPrepaid)hasPrepaid = hasPrepaidDebugResponse
        // Counts the usable methods: 0, 1 or 2, which startPreview uses to choose a screen.
        var availPayMethod = 0
        if(hasPrepaid)availPayMethod++
        if(hasQris)availPayMethod++
        startPreview(hasPrepaid, availPayMethod, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)
    }

    public override fun onResume() {
        super.onResume()
        // Foreground dispatch is only wanted in phone NFC mode and is paired with the disable in
        // onPause.
        if (requireNFCInit) {
            enableReaderMode()
        }
    }

    /**
     * Routes NFC tag intents to this activity while it is in the foreground, using a single-top
     * PendingIntent to this class so they arrive in onNewIntent instead of starting a new
     * activity. Nothing happens when the device has no NFC adapter or it is turned off.
     */
    private fun enableReaderMode() {
        val context: Context = this
        val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(context)
        if(adapter != null && adapter.isEnabled){
            val intentFilter = arrayOf(
                IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            )
            val intent = Intent(context, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // On Android S and later the PendingIntent must be mutable, because the system adds
            // the tag extras to it when it fires.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_MUTABLE)
            } else {
                PendingIntent.getActivity(context, 0, intent, 0)
            }
            // One inner array listing IsoDep and NfcF for technology matching; the three action
            // filters above are passed alongside it.
            val techList = arrayOf(
                arrayOf(
                    IsoDep::class.java.name,
                    NfcF::class.java.name
                )
            )
            try {
                adapter.enableForegroundDispatch(this, pendingIntent, intentFilter, techList)
            }catch (e: IOException){}
        }
    }

    /**
     * Does nothing when the device has no NFC adapter.
     */
    private fun disableReaderMode() {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        nfcAdapter?.disableForegroundDispatch(this)
    }

    public override fun onPause() {
        super.onPause()
        // Foreground dispatch is only valid while the activity is resumed, so it is turned off
        // here, matching onResume.
        if (requireNFCInit) {
            disableReaderMode()
        }
    }

    /**
     * Reads the card's balance and then deducts amount, writing results into the single-element
     * arrays and returning true when both reader calls succeed. If the balance read fails, ret
     * gets the reader's error; if amount is above the balance, ret gets 0x00001003 and no deduct
     * is tried; if the deduct fails, ret gets its error. For example a balance of 5000 with amount
     * 7000 stops before the deduct, while amount 5000 goes ahead. The receipt and final balance
     * are filled only when the deduct returns a card number.
     */
    private fun processCardTrx(it: readerLib, bank: IntArray, csn: Array<String>, bal: IntArray, balAkhir: IntArray,
                               rep: Array<String>, ret: IntArray
    ): Boolean {
        var result: Boolean
        val mandiriCard = IntArray(1)
        val masterCard = IntArray(1)
        val reference = arrayOfNulls<String>(1)
        val cardNumber = arrayOfNulls<String>(1)
        val err = IntArray(1)
        // One instant is used for both the reader's yyyyMMddHHmmss timestamp and the receipt's
        // ddMMyyyyHHmmss date, so the two always agree.
        val sdf = Date()
        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val transDateStr: String = formatter.format(sdf)

        // CARDTYPE_UNKNOWN is passed, and the code then uses mandiriCard[0] as the card's bank
        // code and masterCard[0] as its balance.
        if (it.readerGetBalance(
                OrganicDriver.CARDTYPE_UNKNOWN,
                transDateStr,
                mandiriCard,
                masterCard,
                reference,
                err
            )
        ) {
            result = true
            bank[0] = mandiriCard[0]
            // The reference returned by the balance read becomes the shown card number; when it is
            // null, csn keeps its empty string.
            reference[0]?.let {
                csn[0] = it
            }
            bal[0] = masterCard[0]
            if (amount <= masterCard[0]) {
                // The deduct reuses the same arrays, so afterwards masterCard[0] holds the balance
                // that is reported as final.
                if (it.readerDeduct(
                        OrganicDriver.CARDTYPE_UNKNOWN,
                        transDateStr,
                        amount,
                        mandiriCard,
                        masterCard,
                        reference,
                        cardNumber,
                        err
                    )
                ) {
                    result = true
                    // card reciept
                    if (cardNumber[0] != null) {
                        val cardNo = cardNumber[0]
                        val tid :String
                        val mid :String
                        // Picks the merchant and terminal ids by bank code; both 48 (0x30) and 304
                        // (0x130) use the Mandiri ids, and any other code gives empty ids.
                        when (mandiriCard[0]) {
                            48, 304 /*Mandiri*/-> { mid = mandiriMid; tid = mandiriTid; }
                            50 /*BRI*/ -> { mid = briMid; tid = briTid; }
                            51 /*BNI*/ -> { mid = bniMid; tid = bniTid; }
                            53 /*BCA*/ -> { mid = bcaMid; tid = bcaTid; }
                            55 /*DKI*/ -> { mid = dkiMid; tid = dkiTid; }
                            else -> { mid = ""; tid = ""; }
                        }

                        val date = SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(
                            sdf
                        )
                        // Zero-pads to ten digits, so 7500 becomes "0000007500".
                        val amnt = String.format(Locale.getDefault(),"%010d", amount)
                        val bal2 = String.format(Locale.getDefault(),"%010d", masterCard[0])

                        // Builds the comma-separated receipt record; the bank code is written as a
                        // character, so 50 appears as '2'.
                        val data =
                            String.format(
                                "%s,%s,%s,%s,%s,%s,%s,%s,%s",
                                cardNo,
                                mandiriCard[0].toChar(),
                                mid,
                                tid,
                                reference[0],
                                date,
                                amnt,
                                bal2,
                                it.getVersion()
                            )

                        // Base64.DEFAULT adds line breaks within long output and a trailing
                        // newline, and those end up inside the penotis string.
                        val base64 = Base64.encode(data.encodeToByteArray(), Base64.DEFAULT)
                        // Bank character, Base64 record, amount and balance as eight uppercase hex
                        // digits, then the reference; for example 7500 becomes "00001D4C".
                        val penotis = String.format("%s%s%08X%08X%s", mandiriCard[0].toChar(), base64.decodeToString(), amount, masterCard[0], reference[0])
                        balAkhir[0] = masterCard[0]
                        rep[0] = penotis
                    }
                } else {
                    result = false
                    ret[0] = err[0]
                }
            } else {
                result = false
                ret[0] = 0x00001003
            }
        } else {
            result = false
            ret[0] = err[0]
        }
        return result
    }

    /**
     * Handles tags delivered by foreground dispatch and ignores every other intent action. The
     * transaction runs on a new thread that synchronizes on the reader, so a second tap waits
     * until the first transaction and its unlock are done. super.onNewIntent is still called at
     * the end for every intent.
     */
    override fun onNewIntent(intent: Intent) {
        val actionsList = arrayOf(
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_NDEF_DISCOVERED
        )
        val action = intent.action
        if (action != null) {
            if (actionsList.contains(action)) {
                // From Android 13 the typed getParcelableExtra is used; earlier versions use the
                // untyped form.
                val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(
                        NfcAdapter.EXTRA_TAG,
                        Tag::class.java
                    )
                } else {
                    intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                }
                if(tag != null && readerReady) {
                    // A tag that arrives before the reader is configured is ignored.
                    myReader?.let { Thread { synchronized(it) {
                        // The tag stays locked for the read and the deduct, and is unlocked only
                        // afterwards.
                        it.lockCard(tag)

                        // Fresh out arrays for each tap, so results from an earlier tap cannot
                        // leak into this one.
                        val ret = IntArray(1)
                        val bank = IntArray(1)
                        val bal = IntArray(1)
                        val balAkhir = IntArray(1)
                        val csn = Array(1) { "" }
                        val rep = Array(1) { "" }
                        it.ledClrIdle()
                        it.ledSetBusy()
                        val result = processCardTrx(it, bank, csn, bal, balAkhir, rep, ret)
                        it.ledClrBusy()

                        if (result) {
                            it.ledSetOk()
                        } else {
                            it.ledSetError()
                        }

                        // The result screen is posted to the main thread, because this code runs
                        // on the worker thread.
                        runOnUiThread {
                            setContent {
                                OnNewIntentThemeContent(ret, bank, csn, bal, balAkhir, this@PaymentModuleActivity, result, rep, it)()
                            }
                        }

                        it.unlockCard()
                    } }.start() }
                }
            }
        }
        super.onNewIntent(intent)
    }
}


/**
 * Shows the order number, plate and amount above the tap-card image. The system back action
 * finishes the activity with RESULT_OK and does not call onBack.
 */
@Composable
fun CoolPrepaidPayment(orderId: String,
                       nopol:String, amount:Int,
                       onSelection:(Int)->Unit,
                       onBack:(()->Unit)? = null) {

    val context : Context = LocalContext.current
    BackHandler {
        (context as Activity).setResult(Activity.RESULT_OK)
        (context as Activity).finish()
    }


    // Chooses a decoder for animated images: ImageDecoderDecoder from Android P on, GifDecoder
    // before that.
    val imageLoader  = ImageLoader.Builder(context)
        .components{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .build()


    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 32.dp, top = 32.dp, end = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        Text(text = "No Transaksi ${orderId}")
        Text(text = "No Polisi  ${nopol}")
        // "%,d" groups digits by locale, so 7500 shows as "7,500" in English and "7.500" in
        // Indonesian.
        Text(text = "Nilai Deduct ${"%,d".format(Locale.getDefault(),amount)}")

        Image(
            painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(data = R.drawable.tapcard).apply(block = {
                size(Size.ORIGINAL) }).build(), imageLoader = imageLoader),
            contentDescription =null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp, bottom = 16.dp)
                .clip(RoundedCornerShape(10.dp)),

            )
        Text(text = "Tempelkan Kartu Prepaid Anda")
    }
}

/**
 * Maps the reader's bank code to a label; 0x30 (48) and 0x130 (304) match the two Mandiri codes
 * used in processCardTrx. 0xFF gives "UNKNOWN" and any unlisted code gives "Unknown", so the two
 * cases can be told apart.
 */
private fun translateBankCode(code:Int) :String {
    return when(code) {
        0x32 -> { "BRI" }
        0x33 -> { "BNI" }
        0x35 -> { "BCA" }
        0x37 -> { "DKI-NEW" }
        0x34 -> { "DKI-OLD" }
        0x36 -> { "NOBU" }
        0x50 -> { "ICONOX" }
        0x30 -> { "MANDIRI OLD APPLET" }
        0x130 -> { "MANDIRI NEW APPLET"}
        0xff -> { "UNKNOWN" }


        else -> { "Unknown" }
    }
}

/**
 * On success shows the card details, runs onUpdate, waits two seconds, runs onDone and finishes
 * with 0x1000 plus the bank code. On failure it offers try again through onSelection(0) and cancel
 * with RESULT_OK, and shows the error code in hex.
 */
@Composable
fun CoolPrepaidResultPreview(success:Boolean, amount:Int,bank:Int, cardNumber:String,
                             balance:Int, balanceAkhir:Int,
                             errorCode:Int,
                             onSelection:(Int)->Unit,
                             onUpdate:(()->Unit)?,
                             onDone:(()->Unit)?) {

    // The cast throws if the composable is hosted in a context that is not a ComponentActivity.
    val activity : ComponentActivity = LocalContext.current as ComponentActivity
    val context: Context = LocalContext.current
    val imageLoader  = ImageLoader.Builder(context)
        .components{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .build()

    Column(modifier = Modifier
        .fillMaxSize()
        .padding(start = 8.dp, end = 8.dp, top = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {

        if(success) {

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                Image(
                    painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(data = R.drawable.success)
                        .apply(block = {
                            size(Size.ORIGINAL)
                        }).build(), imageLoader = imageLoader),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 16.dp)
                        .clip(RoundedCornerShape(10.dp))
                )

            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                Text(text = stringResource(R.string.strSuccess))
            }

            Column(modifier = Modifier.padding(start = 32.dp)) {
                Text(text = "Bank   : ${translateBankCode(bank)}")
                Text(text = "Csn    : ${cardNumber}")
                Text(text = "Amount : ${"%,d".format(Locale.getDefault(),amount)}")
                Text(text = "Awal   : ${"%,d".format(Locale.getDefault(),balance)}")
                Text(text = "Akhir  : ${"%,d".format(Locale.getDefault(),balanceAkhir)}")
            }

            // LaunchedEffect(Unit) runs once when this branch enters composition and not on every
            // recomposition, so the update and finish happen once; bank 0x32 gives the result code
            // 0x1032.
            LaunchedEffect(Unit) {
                onUpdate?.invoke()
                delay(2.seconds)
                onDone?.invoke()
                // result code carries the card's bank code
                activity.setResult(0x1000 + bank)
                activity.finish()
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                Button(onClick = { onSelection(0)},
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, true)
                        .height(50.dp),
                    shape = RoundedCornerShape(50.dp)) {
                    Text(text = stringResource(R.string.strTryAgain))
                }

                Spacer(modifier = Modifier.width(8.dp))

                Button(onClick = { onDone?.invoke()
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                                 },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, true)
                        .height(50.dp),
                    shape = RoundedCornerShape(50.dp)) {
                    Text(text = stringResource(R.string.strCancel))
                }

            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {

                Image(
                    painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(data = R.drawable.error)
                        .apply(block = {
                            size(Size.ORIGINAL)
                        }).build(), imageLoader = imageLoader),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 16.dp, bottom = 16.dp)
                        .width(200.dp)
                        .height(200.dp)
                        .clip(shape = RoundedCornerShape(size = 10.dp))
                )
            }

            Column(modifier = Modifier.padding(start = 32.dp)) {
                Text(text = "Bank   : ${translateBankCode(bank)}")
                Text(text = "Csn    : ${cardNumber}")
                Text(text = "Saldo  : ${"%,d".format(Locale.getDefault(),balance)}")
                Text(text = "Amount : ${"%,d".format(Locale.getDefault(),amount)}")
            }
            Spacer(modifier = Modifier.height(32.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
            ) {
                // Prints at least four hex digits, so error 0x1003 shows as "1003"; a larger code
                // prints more digits.
                Text(text = "Gagal Error : %04X".format(errorCode))
            }
        }
    }
}

/**
 * Chooser with two buttons: index 0 for prepaid and index 1 for QRIS. Back runs onBack and then
 * finishes with RESULT_OK.
 */
@Composable
fun CoolPaymentPreview(onSelection:(Int)->Unit, onBack:(()->Unit)?) {

    val activity = LocalContext.current as ComponentActivity
    BackHandler {
        onBack?.invoke()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 8.dp, end = 8.dp)) {
        Button(onClick = { onSelection(0)},modifier = Modifier
            .fillMaxWidth()
            .weight(1f, true)
            .height(50.dp)) {
            Text(text = stringResource(R.string.strPaymentPrepaid))
        }
        Spacer(modifier = Modifier.width(8.dp))
        Button(onClick = { onSelection(1)},modifier = Modifier
            .fillMaxWidth()
            .weight(1f,true)
            .height(50.dp)) {
            Text(text = stringResource(R.string.strPaymentQris))
        }
    }
}

/**
 * Reports whether the order is paid by checking for a positive pay type in the parking database;
 * -1 (no such transaction, or an error) is not paid.
 * Connection settings come from preferences, and missing keys become empty strings. A failed
 * connection returns false, so it looks the same as "not paid yet" and polling simply continues.
 * The database call runs on the caller's thread.
 */
fun isQrisSuccess(sharedPref : SharedPreferences,
                  orderId: String) : Boolean {
    val host = sharedPref.getString("dbhost","")!!
    val user = sharedPref.getString("dbuser", "")!!
    val password = sharedPref.getString("dbpwd","")!!
    val database = sharedPref.getString("dbname","")!!
    val port = sharedPref.getString("dbport","")!!
    val db = ParkingDatabase()
    var retVal = false
    if(db.connect(host, port, database, user, password)){
        // A pay type of 0 also counts as not paid, because only values above zero return true.
        retVal = db.checktransactionPayType(orderId) > 0
        db.disconnect()
    }

    return retVal
}


/**
 * Asks the configured backend for a QR code once, on a background thread, and shows loading, the
 * QR, the backend's message or a failure screen. Ten seconds after the QR appears it checks the
 * database once, then polls every two seconds until isQrisSuccess reports payment and the activity
 * finishes with RESULT_FIRST_USER. Print, refresh and back or cancel buttons sit below the QR.
 */
@Composable
fun CoolQrisPayment(user: UserInfoRecord, software: SoftwareInfoRecord,
                    trx: ParkingTransaction,
                    hasPrepaid:Boolean,
                    siteId:String, orderId: String,
                    nopol:String, amount:Int,onSelection:(Int)->Unit,
                    onBack:(()->Unit)? = null) {

    val activity = LocalContext.current as ComponentActivity
    val sharedPref =  activity.getSharedPreferences("softdata.dat",Context.MODE_PRIVATE)
    // The QRIS driver and backend URL fall back to the first entries of QrisApiDrivers when they
    // are not stored.
    val qrisDriver = sharedPref.getString("qrisdrv", QrisApiDrivers.names()[0])!!
    val backendUrl = sharedPref.getString("backendurl",QrisApiDrivers.urls()[0])!!
    val hwPrintSupport = sharedPref.getBoolean("prnsupport", false)
    val printAddress = sharedPref.getString("bldeviceaddress", "")!!
    val printDriver = sharedPref.getString("bldriverdevice", "")!!
    val printAsBitmap = sharedPref.getBoolean("printasbitmap",false)
    val printUsingAsteriskBitmap = sharedPref.getBoolean("printasteriskbitmap", false)

    BackHandler {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    // Launches the print preview screen; its result is not used.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    // Compose snapshot state, remembered across recompositions; the worker thread writes these
    // fields and the writes trigger recomposition.
    var versionInfo by remember {  mutableStateOf("") }
    var requestQris by remember {  mutableStateOf(false) }
    var qrisLoadInProgress by remember {  mutableStateOf(true) }
    var qrisLoadSucess by remember {  mutableStateOf(false) }
    var qrisStatusCode by remember {  mutableIntStateOf(0) }
    var qrisStatusMessage by remember {  mutableStateOf("") }
    var qrisUrl by remember {  mutableStateOf("") }
    var qrisQrContent by remember {  mutableStateOf("") }
    var qrisCheckStart by remember {  mutableStateOf(false) }
    var qrisBitmapPicture by remember {  mutableStateOf<Bitmap?>(null) }


    // requestQris is remembered and set before the thread starts, so the backend request runs only
    // once while this composable stays in composition.
    if(!requestQris) {
        requestQris = true
        val callback = remember(amount,qrisDriver,
            backendUrl,siteId,orderId,nopol) {
            {

                // A one-element list whose BackendRespons the backend call fills in place; the
                // amount and "qris" fields are set here first.
                val backendRespons = BackendRespons(0, amount,
                    "qris","","",
                    "","","","",
                    "",""
                )
                val objBackendRespons = ArrayList<BackendRespons>()
                objBackendRespons.add(backendRespons)
                // Only index 1 selects ItcnBackend. Any other index goes to NordadorBackend,
                // including -1 when the stored driver name is not in the list.
                val indx = QrisApiDrivers.names().indexOf(qrisDriver)
                if(indx == 1) {
                    val itcnBackend = ItcnBackend(backendUrl)
                    // The transaction id joins the site and order ids with no separator, so "S01"
                    // and "12345" give "S0112345".
                    qrisLoadSucess = itcnBackend.submitTransaction(siteId + orderId, nopol, amount,
                        objBackendRespons)
                    // On success the status code, URL and QR content are kept, and the QR bitmap
                    // is encoded on this worker thread rather than during composition.
                    if(qrisLoadSucess) {
                        qrisStatusCode = objBackendRespons[0].status_code
                        qrisUrl = objBackendRespons[0].url_qris!!
                        qrisQrContent = objBackendRespons[0].qr_content!!
                        qrisBitmapPicture = ImageUtils().encodeAsQrBitmap(objBackendRespons[0].qr_content!!)
                    }
                    // The message is read whether or not the call succeeded, and the loading flag
                    // is cleared last so the screen switches only after the other fields are set.
                    qrisStatusMessage = objBackendRespons[0].message!!
                    qrisLoadInProgress = false
                } else {
                    // This backend first fetches the site's config, whose version text is shown at
                    // the bottom of the screen, before submitting the transaction.
                    val config = BackendConfig("",false,false,"",0,false)
                    val objBackendConfig = ArrayList<BackendConfig>()
                    objBackendConfig.add(config)
                    val nordadorBackend = NordadorBackend(backendUrl)
                    nordadorBackend.backendConfig(siteId,objBackendConfig)
                    versionInfo = objBackendConfig[0].version
                    qrisLoadSucess = nordadorBackend.submitTransaction(siteId+orderId,nopol,amount,objBackendRespons)
                    if(qrisLoadSucess) {
                        qrisStatusCode = objBackendRespons[0].status_code
                        qrisUrl = objBackendRespons[0].url_qris!!
                        qrisQrContent = objBackendRespons[0].qr_content!!
                        qrisBitmapPicture = ImageUtils().encodeAsQrBitmap(objBackendRespons[0].qr_content!!)
                    }
                    qrisStatusMessage = objBackendRespons[0].message!!
                    qrisLoadInProgress = false
                }
            }
        }
        Thread(callback).start()
    }

    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(start = 8.dp, end = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // Three outcomes after loading: status code 1 shows the QR, any other code shows the
        // backend's message, and a failed call shows the failure text with exit buttons.
        if(qrisLoadInProgress) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = stringResource(R.string.strQrisLoading))
                Spacer(modifier = Modifier.height(8.dp))
                CircularProgressIndicator()
            }
        } else {
            if(qrisLoadSucess) {
                if(qrisStatusCode == 1) {
                    Row() {
                        Image(painter = painterResource(id = R.drawable.qrispayment),
                            contentDescription = null,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth()
                        )

                        Image(painter = painterResource(id = R.drawable.logo_gpn),
                            contentDescription = null,
                            modifier = Modifier
                                .width(75.dp)
                        )
                    }

                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.qris_template),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth(),
                        )
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The QR bitmap is drawn 150dp down inside the template image so it
                            // lands in the template's code area.
                            Image(
                                bitmap = qrisBitmapPicture!!.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(top = 150.dp)
                                    .fillMaxWidth(),
                            )

                        }
                    }


                    Row(
                        modifier = Modifier
                            .padding(start = 10.dp, end = 10.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {

                        // The manual refresh button appears only after the first automatic check
                        // has failed; until then a spinner is shown.
                        if(qrisCheckStart) {
                            // Checks the database directly in the click handler and finishes with
                            // RESULT_FIRST_USER only when the order is paid; otherwise nothing
                            // visible changes.
                            Button(onClick = {
                                if(isQrisSuccess(sharedPref = sharedPref,
                                        orderId=orderId)) {
                                    activity.setResult(Activity.RESULT_FIRST_USER)
                                    activity.finish()
                                }
                            },
                                modifier = Modifier
                                    .height(50.dp),

                                shape = RoundedCornerShape(50.dp)) {
                                Icon(painterResource(R.drawable.baseline_refresh_18),
                                    contentDescription = stringResource(R.string.strCheckLoadStatus),
                                    modifier = Modifier
                                        .size(24.dp)
                                        .wrapContentSize(Alignment.Center))
                            }
                        } else {
                            CircularProgressIndicator()
                        }


                        if(qrisLoadSucess) {
                            Spacer(modifier = Modifier.width(8.dp))
                            // With bitmap printing, the receipt is drawn, compressed to PNG and
                            // passed as bytes with the printer address and driver to PrintPreview.
                            // Otherwise it prints directly only when hardware print support is
                            // set, and with neither setting the button does nothing.
                            Button(onClick = {
                                val parkingUtils = ParkingUtils()
                                if(printAsBitmap) {
                                    val outputStream = ByteArrayOutputStream()
                                    parkingUtils.printQrisBuilder(
                                        activity,
                                        user,
                                        software,
                                        trx,
                                        "",
                                        qrisQrContent
                                    ).compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                                    val bitmapData = outputStream.toByteArray()
                                    val intentPrintPreview =
                                        Intent(activity, PrintPreview::class.java)
                                    intentPrintPreview.putExtra("bmp", bitmapData)
                                    intentPrintPreview.putExtra("bladdress", printAddress)
                                    intentPrintPreview.putExtra("driver", printDriver)
                                    launcher.launch(intentPrintPreview)
                                } else {
                                    if(hwPrintSupport) {
                                        parkingUtils.printQris(activity,
                                            printAddress, printDriver,
                                            printUsingAsteriskBitmap,
                                            user, software, trx, "",
                                            qrisQrContent)
                                    }
                                }
                            }, modifier = Modifier
                                .height(50.dp),
                                shape = RoundedCornerShape(50.dp)) {
                                Icon(painterResource(R.drawable.baseline_print_18),
                                    contentDescription = stringResource(R.string.strPrint),
                                    modifier = Modifier
                                        .size(24.dp)
                                        .wrapContentSize(Alignment.Center))
                            }

                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // With prepaid available the button goes back to prepaid through
                        // onSelection(0); otherwise it cancels with RESULT_OK.
                        Button(onClick = {
                            if(hasPrepaid) {
                                onSelection(0)
                            } else {
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            }
                        },
                            modifier = Modifier
                                .height(50.dp),
                            shape = RoundedCornerShape(50.dp)) {

                            Icon(if(hasPrepaid) painterResource(R.drawable.baseline_arrow_back_18) else painterResource(R.drawable.baseline_cancel_18),
                                contentDescription = if(hasPrepaid) stringResource(R.string.strBack) else stringResource(R.string.strCancel),
                                modifier = Modifier
                                    .size(24.dp)
                                    .wrapContentSize(Alignment.Center))
                        }
                    }
                    // Runs once when the QR is shown: after ten seconds it checks on the IO
                    // dispatcher and either finishes or sets qrisCheckStart, which shows the
                    // refresh button and starts the polling loop below.
                    LaunchedEffect(Unit) {
                        delay(10.seconds)
                        val bStatus = withContext(Dispatchers.IO) { isQrisSuccess(sharedPref = sharedPref,
                            orderId=orderId) }
                        if(bStatus) {
                            activity.setResult(Activity.RESULT_FIRST_USER)
                            activity.finish()
                        } else {
                            qrisCheckStart = true
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                    ) {
                        Text(text = qrisStatusMessage)
                    }
                }
            } else {
                // Failure screen: both buttons finish with RESULT_OK, and the extra Done button
                // appears only when prepaid is not available.
                Text(text = stringResource(R.string.strQrisLoadingFaild))
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = qrisStatusMessage)
                Spacer(modifier = Modifier.width(16.dp))
                Row(modifier = Modifier
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                    .fillMaxWidth(),horizontalArrangement = Arrangement.Center,
                    ) {
                    Button(
                        onClick = {
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        },
                        modifier = Modifier
                            .width(150.dp)
                            .height(50.dp),
                        shape = RoundedCornerShape(50.dp)
                    ) {
                        Icon(if(hasPrepaid) painterResource(R.drawable.baseline_arrow_back_18) else painterResource(R.drawable.baseline_cancel_18),
                            contentDescription = if(hasPrepaid) stringResource(R.string.strBack) else stringResource(R.string.strCancel),
                            modifier = Modifier
                                .size(24.dp)
                                .wrapContentSize(Alignment.Center))
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = if(hasPrepaid) stringResource(R.string.strBack) else stringResource(
                                R.string.strCancel),
                            maxLines = 1
                        )
                    }

                    if(!hasPrepaid) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Button(
                            onClick = {
                                activity.setResult(Activity.RESULT_OK)
                                activity.finish()
                            },
                            modifier = Modifier
                                .width(150.dp)
                                .height(50.dp),
                            shape = RoundedCornerShape(50.dp)
                        ) {
                            Icon(painterResource(R.drawable.baseline_done_18),
                                contentDescription = stringResource(R.string.strDone),
                                modifier = Modifier
                                    .size(24.dp)
                                    .wrapContentSize(Alignment.Center))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(text = stringResource(R.string.strDone))
                        }
                    }
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(text = versionInfo)
        }
        // Keyed on qrisCheckStart, so the loop starts when the first check sets it true; it checks
        // every two seconds off the main thread and stops when the composable leaves composition.
        LaunchedEffect(qrisCheckStart) {
            while(qrisCheckStart) {
                delay(2.seconds)
                val bStatus = withContext(Dispatchers.IO) { isQrisSuccess(sharedPref = sharedPref,
                    orderId=orderId) }
                if(bStatus) {
                    activity.setResult(Activity.RESULT_FIRST_USER)
                    activity.finish()
                }
            }
        }
    }
}



/**
 * Design-time preview of the method chooser with no-op callbacks.
 */
@Preview(showBackground = true)
@Composable
fun PaymentPreviewTest() {
    MobileCashierTheme {
        CoolPaymentPreview(onSelection = {}, onBack = null)
    }
}
