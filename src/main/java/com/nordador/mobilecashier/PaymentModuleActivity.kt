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

class PaymentModuleActivity : ComponentActivity() {
    private var myReader: readerLib? = null
    private var requireNFCInit: Boolean = false
    private var hasNFCInit: Boolean = false

    var siteId: String = ""
    var orderId: String = ""
    var nopol: String = ""
    var amount: Int = 0
    lateinit var user: UserInfoRecord
    lateinit var software: SoftwareInfoRecord
    lateinit var trx: ParkingTransaction

    /**
     * Decodes two hex digits per byte, e.g. "0AFF" gives [10, -1], since 255 wraps to -1 as a
     * Byte. An odd length fails the check with IllegalStateException, and a non-hex digit throws
     * NumberFormatException.
     */
    private fun hexToByteArray(hex: String): ByteArray {
        check(hex.length % 2 == 0) { "Must have an even length" }
        return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    private var briBatch: Int = 0
    private var briReference: Int = 0
    private var briLastTrans: Long = 0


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
        // Does nothing until a reader exists. handlePrepaid calls this from its worker thread
        // right after building myReader.
        val reader = myReader ?: return

        // Sets every LED while the banks are configured. The clears at the end leave only the idle
        // LED lit.
        reader.ledSetIdle()
        reader.ledSetBusy()
        reader.ledSetError()
        reader.ledSetOk()

        if (reader.mandiriEnabled()) {
            val configMandiri = arrayOfNulls<String>(1)
            if (reader.nativeLibrary.hasMandiriCfgJNI()) {
                reader.nativeLibrary.getMandiriCfgJNI(configMandiri)
                val data = configMandiri[0]!!
                // Config strings are comma-separated. Trailing empty fields are dropped, so a
                // missing field makes the index below throw rather than yield "".
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                val dec = hexToByteArray(array[0])
                val hex = hexToByteArray(array[1])
                val sam = hexToByteArray(array[2])
                val slot = Integer.parseInt(array[3])

                mandiriMid = array[1]
                mandiriTid = array[2]

                // With a slave prepaid reader, bit 4 is added to the slot, e.g. slot 2 becomes 18.
                // Without config, only that bit (16) or slot 0 is used.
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

                // A briLastTrans of 0, never saved, falls on a different day from today, so the
                // first run always takes the reset path.
                val oldDate = Date(briLastTrans)
                val calOld = Calendar.getInstance().apply { time = oldDate }
                val calNow = Calendar.getInstance()
                // Batch and reference restart at 0 on the first configuration of each calendar
                // day. Both year and day-of-year are compared, so the same day in another year
                // also resets.
                if ((calOld.get(Calendar.DAY_OF_YEAR) != calNow.get(Calendar.DAY_OF_YEAR)) ||
                    (calOld.get(Calendar.YEAR) != calNow.get(Calendar.YEAR))
                ) {
                    val sharedPrefs =
                        getSharedPreferences("softdata.dat", MODE_PRIVATE)
                    // Saved to prefs and to the fields alike, so the zeroed counters survive a
                    // restart and are the ones handed to briSetConfig below.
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
                // toByte keeps only the low 8 bits of the batch, e.g. 300 is sent as 44.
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
            if (reader.nativeLibrary.hasBCACfgJNI()) {
                reader.nativeLibrary.getBCACfgJNI(configBca)
                val data = configBca[0]!!
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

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
            if (reader.nativeLibrary.hasDKICfgJNI()) {
                reader.nativeLibrary.getDKICfgJNI(configDki)
                val data = configDki[0]!!
                val array = data.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                // Fields 0 and 1 are sent as their UTF-8 bytes, not hex-decoded as in the other
                // banks.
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

            // Runs whether or not a DKI config was found.
            reader.dkiSetDevMode(false)
        }

        // Busy, error and ok are cleared. Idle stays set from the start of setup.
        reader.ledClrBusy()
        reader.ledClrError()
        reader.ledClrOk()
    }

    // -------------------- DATABASE UPDATE --------------------
    fun updatePrepaid(transaction: ParkingTransaction) : Boolean{
        var result = false
        val sharedPrefs =
            getSharedPreferences("softdata.dat", MODE_PRIVATE)
        // Missing prefs fall back to "", so connect is tried with empty values instead of
        // throwing.
        val dbhost = sharedPrefs.getString("dbhost", "")!!
        val dbuser = sharedPrefs.getString("dbuser", "")!!
        val dbpwd = sharedPrefs.getString("dbpwd", "")!!
        val dbname = sharedPrefs.getString("dbname", "")!!
        val dbport = sharedPrefs.getString("dbport", "")!!

        val parking = ParkingDatabase()
        // Returns false without updating when the connection fails. disconnect is only reached
        // after a successful connect.
        if(parking.connect(dbhost, dbport, dbname, dbuser, dbpwd)){
            result = parking.updatePrepaidTransaction(transaction)
            parking.disconnect()
        }else{
            result = false
        }
        return result
    }

    // -------------------- HANDLE LOGIC --------------------
    fun handlePrepaid(certDebugRespons: String, hasSlavePrepaid: Boolean, prepaidDriver: String, prepaidSlaveDriver: String) {
        setContent {
            MobileCashierTheme(darkTheme = false, dynamicColor = false) {
                PrepaidScreen(this@PaymentModuleActivity)
            }
        }

        // The reader thread is started at most once per activity instance. The flag is set even
        // when no debug response exists, so that case is never retried.
        if (!hasNFCInit) {
            if (certDebugRespons.isNotEmpty()) {
                if(hasSlavePrepaid) {
                    // Reader creation, setup and the card wait run off the main thread because
                    // they block.
                    Thread {
                        // An unknown driver name passes -1 as its index, because indexOf finds no
                        // match.
                        myReader = readerLib(
                            this@PaymentModuleActivity,
                            true, ReadrDrivers.names().indexOf(prepaidDriver), ReadrDrivers.names().indexOf(prepaidSlaveDriver)
                        )
                        myReader?.let {
                            it.activateDebug(this@PaymentModuleActivity, certDebugRespons)
                            it.beep()
                            setupReader(hasSlavePrepaid)

                            val array1 = ByteArray(16)
                            val array2 = ByteArray(1)
                            val array3 = IntArray(1)


                            it.ledClrIdle()
                            it.ledSetBusy()
                            // When the first driver is the primary, the card arrives through
                            // foreground dispatch and onNewIntent. The thread stops here with the
                            // busy LED still lit.
                            if (requireNFCInit) return@Thread
                            // Fills array1..array3. A false return means no card was found within
                            // the 5000 wait.
                            if (it.findCard(5000, array1, array2, array3)) {
                                val bank = IntArray(1)
                                val csn = Array(1) { "" }
                                val bal = IntArray(1)
                                val balAkhir = IntArray(1)
                                val rep = Array(1) { "" }
                                val ret = IntArray(1)

                                // The out-arrays are filled by processCardTrx and then read by the
                                // result screen.
                                val result =
                                    processCardTrx(it, bank, csn, bal, balAkhir, rep, ret)
                                it.ledClrBusy()
                                if (result) {
                                    it.ledSetOk()
                                } else {
                                    it.ledSetError()
                                }

                                setContent {
                                    PrepaidSlaveResult(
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
                                }
                            } else {
                                it.ledClrBusy()
                                it.ledSetError()
                                setContent {
                                    PrepaidSlaveNoCard(it)
                                }
                            }
                        }
                    }.start()
                }else{
                    // Same flow as the slave branch, but with no slave driver index and with the
                    // non-slave result screens.
                    Thread {
                        myReader = readerLib(
                            this@PaymentModuleActivity,
                            true, ReadrDrivers.names().indexOf(prepaidDriver)
                        )
                        myReader?.let {
                            it.activateDebug(this@PaymentModuleActivity, certDebugRespons)
                            it.beep()
                            setupReader(hasSlavePrepaid)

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

                                setContent {
                                    PrepaidResult(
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
                                }
                            } else {
                                it.ledClrBusy()
                                it.ledSetError()
                                setContent {
                                    PrepaidNoCard(it)
                                }
                            }
                        }
                    }.start()
                }
            }
            hasNFCInit = true
        }
    }

    fun handleQris(hasPrepaid: Boolean, availPayMethod:Int, certDebugRespons: String, hasSlavePrepaid: Boolean, prepaidDriver: String, prepaidSlaveDriver: String) {
        setContent {
            MobileCashierTheme(darkTheme = false, dynamicColor = false) {
                QrisScreen(this@PaymentModuleActivity, hasPrepaid, availPayMethod, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)
            }
        }
    }

    fun startPreview(hasPrepaid: Boolean, availPayMethod:Int, certDebugRespons: String, hasSlavePrepaid: Boolean, prepaidDriver: String, prepaidSlaveDriver: String) {
        // Two methods show a chooser. A single one opens directly. With none, no content is ever
        // set.
        if(availPayMethod > 1){
            setContent {
                MobileCashierTheme(darkTheme = false, dynamicColor = false) {
                    PreviewScreen(this@PaymentModuleActivity, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver, hasPrepaid, availPayMethod)
                }
            }
        }else if(hasPrepaid){
            handlePrepaid(certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)
        }
        else if (hasQris) {
            // hasPrepaid is passed as false because only QRIS is available on this path.
            handleQris(false, availPayMethod, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)
        }
    }

    private var hasPrepaidDebugResponse: Boolean = false

    private var hasPrepaid: Boolean = false
    private var hasQris: Boolean = false

    /// ------------- INIT ----------
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPrefs =
            getSharedPreferences("softdata.dat", MODE_PRIVATE)

        hasPrepaid = sharedPrefs.getBoolean("hasprepaid", false)
        hasQris = sharedPrefs.getBoolean("hasqris", false)
        val hasSlavePrepaid = sharedPrefs.getBoolean("hasslaveprepaid", false)
        // Defaults to the first driver, which makes requireNFCInit true below.
        val prepaidDriver = sharedPrefs.getString("prepaiddriver", ReadrDrivers.names()[0])!!
        val prepaidSlaveDriver = sharedPrefs.getString("prepaidslavedriver", "")!!
        val certDebugRespons = sharedPrefs.getString("cert_debug_respons", "")!!

        briBatch = sharedPrefs.getInt("bribatch", 0)
        briReference = sharedPrefs.getInt("brireference", 0)
        briLastTrans = sharedPrefs.getLong("brilasttrans", 0)

        hasPrepaidDebugResponse = certDebugRespons.isNotEmpty()

        // All extras are required. A missing bundle or key throws here and the activity fails to
        // start.
        siteId = intent.extras?.getString("siteid")!!
        orderId = intent.extras?.getString("orderid")!!
        nopol = intent.extras?.getString("nopol")!!
        amount = intent.extras?.getInt("amount")!!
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

        // Only the first entry in ReadrDrivers.names() uses foreground dispatch, enabled in
        // onResume and disabled in onPause.
        requireNFCInit = ReadrDrivers.names().indexOf(prepaidDriver) == 0

        if(hasPrepaid){
            // With the first driver as primary, prepaid stays available only when a slave reader
            // is configured.
            if(ReadrDrivers.names()[0] == prepaidDriver) {
                hasPrepaid = hasSlavePrepaid
            }
        }

        // Prepaid also needs a stored debug response, since handlePrepaid builds no reader without
        // one. Example: prepaid and QRIS both usable gives availPayMethod 2.
        if(hasPrepaid)hasPrepaid = hasPrepaidDebugResponse
        var availPayMethod = 0
        if(hasPrepaid)availPayMethod++
        if(hasQris)availPayMethod++
        startPreview(hasPrepaid, availPayMethod, certDebugRespons, hasSlavePrepaid, prepaidDriver, prepaidSlaveDriver)
    }

    public override fun onResume() {
        super.onResume()
        if (requireNFCInit) {
            enableReaderMode()
        }
    }

    private fun enableReaderMode() {
        val context: Context = this
        val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(context)
        // With no adapter, or NFC switched off, no dispatch is enabled and taps are never
        // delivered.
        if(adapter != null && adapter.isEnabled){
            val intentFilter = arrayOf(
                IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
            )
            // SINGLE_TOP hands the tag to this instance through onNewIntent rather than opening a
            // new activity.
            val intent = Intent(context, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // From Android S a mutability flag is mandatory. MUTABLE lets the system add the tag
            // extras to the intent.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_MUTABLE)
            } else {
                PendingIntent.getActivity(context, 0, intent, 0)
            }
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

    private fun disableReaderMode() {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        nfcAdapter?.disableForegroundDispatch(this)
    }

    public override fun onPause() {
        super.onPause()
        if (requireNFCInit) {
            disableReaderMode()
        }
    }

    /**
     * The array parameters are single-slot out-values. It returns true when the balance read and
     * the deduct both succeed.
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
        val sdf = Date()
        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        // A 14-digit local timestamp. It is shared by the balance read and the deduct so both
        // carry the same time.
        val transDateStr: String = formatter.format(sdf)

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
            // mandiriCard[0] holds the card's bank code, matched in the when below. masterCard[0]
            // holds the balance.
            bank[0] = mandiriCard[0]
            reference[0]?.let {
                csn[0] = it
            }
            bal[0] = masterCard[0]
            // A balance exactly equal to amount is accepted. A larger amount skips the deduct and
            // reports 0x00001003.
            if (amount <= masterCard[0]) {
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
                        when (mandiriCard[0]) {
                            // A code with no match gets an empty MID and TID.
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
                        // Zero-padded to 10 digits, e.g. 5000 becomes "0000005000".
                        val amnt = String.format(Locale.getDefault(),"%010d", amount)
                        val bal2 = String.format(Locale.getDefault(),"%010d", masterCard[0])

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

                        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and
                        // those characters stay inside penotis.
                        val base64 = Base64.encode(data.encodeToByteArray(), Base64.DEFAULT)
                        // Bank character, the Base64 text, then amount and new balance as 8
                        // uppercase hex digits each (5000 becomes "00001388"), then the reference.
                        val penotis = String.format("%s%s%08X%08X%s", mandiriCard[0].toChar(), base64.decodeToString(), amount, masterCard[0], reference[0])
                        // masterCard[0] is read after readerDeduct, which has overwritten the
                        // earlier balance read.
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

    override fun onNewIntent(intent: Intent) {
        val actionsList = arrayOf(
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_NDEF_DISCOVERED
        )
        val action = intent.action
        // Only the three NFC actions registered in enableReaderMode are acted on. Any other intent
        // is passed straight to super.
        if (action != null) {
            if (actionsList.contains(action)) {
                val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(
                        NfcAdapter.EXTRA_TAG,
                        Tag::class.java
                    )
                } else {
                    intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                }
                if(tag != null) {
                    // A tag that arrives before the reader exists is ignored.
                    myReader?.let {
                        // The tag stays locked for the read, the deduct and the result screen, and
                        // is unlocked only afterwards.
                        it.lockCard(tag)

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

                        setContent {
                            NfcResult(ret, bank, csn, bal, balAkhir, this@PaymentModuleActivity, result, rep, it)
                        }

                        it.unlockCard()
                    }
                }
            }
        }
        super.onNewIntent(intent)
    }
}
