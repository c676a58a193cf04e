/*
 * Runs a card tap screen that reads a prepaid card balance and returns the card number to the
 * caller. onCreate reads stored settings and the intent extras, then handlePrepaid shows the tap
 * prompt. If a debug certificate string is stored, handlePrepaid starts one worker thread that
 * builds a readerLib, activates it and configures each enabled issuer's SAM slot through
 * setupReader. With the driver at index 0 of ReadrDrivers.names(), the tag comes from NFC
 * foreground dispatch (enabled in onResume, disabled in onPause) into onNewIntent; with any other
 * driver, the worker polls with findCard. Both paths read the balance through processCardTrx, set
 * the reader LEDs and replace the screen with CoolMemberCardResultPreview, which finishes the
 * activity with a result.
 */
package com.nordador.mobilecashier

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.NfcF
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.nordador.dudikov.mybanklibrary.readerLib
import com.nordador.mobilecashier.constant.ReadrDrivers
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme
import com.nordador.organicdrv.OrganicDriver
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import coil.size.Size
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * All reader work runs on background threads, and every screen change goes back through
 * runOnUiThread, because setContent must run on the main thread.
 */
class MemberCardActivity : ComponentActivity() {
    private var user: UserInfoRecord? = null
    private var software: SoftwareInfoRecord? = null
    private var siteId: String = ""
    /**
     * Read from the required "nopol" extra and shown on the tap prompt.
     */
    var nopol: String = ""
    /**
     * Passed to the result screen as the Amount line; nothing in this class assigns it.
     */
    var amount = 0

    /**
     * Created on the worker thread in handlePrepaid and null until then, so setupReader and
     * onNewIntent do nothing before it exists.
     */
    private var myReader: readerLib? = null
    /**
     * Set after the first handlePrepaid call even when no thread was started, so at most one
     * readerLib is built per activity instance.
     */
    private var hasNFCInit = false
    /**
     * Loaded from "hasprepaid" and forced to false in onCreate when no debug certificate response
     * is stored.
     */
    private var hasPrepaid = false
    private var hasPrepaidDebugResponse = false
    /**
     * True when the stored driver is the first entry of ReadrDrivers.names(); it selects NFC
     * foreground dispatch instead of findCard polling.
     */
    private var requireNFCInit = false
    /**
     * Loaded from preferences in onCreate; briLastTrans holds epoch milliseconds and setupReader
     * compares it with today.
     */
    private var briBatch = 0
    private var briReference = 0
    private var briLastTrans: Long = 0

    /**
     * Parses two hex characters per byte, e.g. "0AFF" gives [0x0A, -1]; values above 7F wrap to
     * negative bytes.
     */
    private fun hexToByteArray(hex: String): ByteArray {
        // An odd length throws IllegalStateException through error(); a non-hex character throws
        // NumberFormatException from toInt(16).
        if (hex.length % 2 != 0) {
            error("Must have an even length")
        }
        return hex
            .chunked(2)
            .map { it.toInt(16).toByte() }
            .toByteArray()
    }

    /**
     * Must run after readerLib is created and activated. Each enabled issuer block reads a
     * comma-separated config string from the native library, sets that issuer's SAM slot first and
     * then its keys or headers; when no config exists, the slot is set to 0.
     */
    fun setupReader(){
        myReader?.let { reader ->
            reader.ledSetIdle()
            reader.ledSetBusy()
            reader.ledSetError()
            reader.ledSetOk()
            // One out-array is shared by every block; each get...CfgJNI call overwrites info[0].
            val info = arrayOfNulls<String>(1)
            if (reader.mandiriEnabled()) {
                if (reader.nativeLibrary.hasMandiriCfgJNI()) {
                    reader.nativeLibrary.getMandiriCfgJNI(info)
                    // Throws NullPointerException if the native call leaves the slot empty.
                    val samCfg = info[0]!!
                    val parts = samCfg.split(",".toRegex())
                    // Removes only trailing empty fields, e.g. "AA,BB,CC,1," gives four fields;
                    // fewer than four fields make the indexing below throw
                    // ArrayIndexOutOfBoundsException.
                    val actualContents: List<String> = parts.dropLastWhile { it.isEmpty() };
                    val parcExtra = actualContents.toTypedArray()
                    // Fields 0 to 2 are hex strings turned into bytes, and field 3 is a decimal
                    // slot number.
                    val keyA = hexToByteArray(parcExtra[0])
                    val keyB = hexToByteArray(parcExtra[1])
                    val headerFile = hexToByteArray(parcExtra[2])
                    val samType = parcExtra[3].toInt()
                    reader.readerMandiriSetSamSlot(samType)
                    reader.mandiriDeductSetConfig(keyA, keyB, headerFile)
                }else{
                    reader.readerMandiriSetSamSlot(0)
                }
            }
            if (reader.bniEnabled()) {
                if (reader.nativeLibrary.hasBNICfgJNI()) {
                    reader.nativeLibrary.getBNICfgJNI(info)
                    val samCfg = info[0]!!
                    val parts = samCfg.split(",".toRegex())
                    val actualContents: List<String> = parts.dropLastWhile { it.isEmpty() };
                    val parcExtra = actualContents.toTypedArray()
                    // Field 1 is not read here; fields 0 and 2 are hex and field 3 is the decimal
                    // slot.
                    val headerFile = hexToByteArray(parcExtra[0])
                    val headerFileDevelopment = hexToByteArray(parcExtra[2])
                    val samType = parcExtra[3].toInt()
                    // Adds bit 0x10 to the slot number, e.g. samType 2 gives 0x12, unlike the
                    // mandiriEnabled block, which passes the slot unchanged.
                    val samFlag = 0x10 or samType
                    reader.readerBniSetSamSlot(samFlag)
                    myReader!!.bniSetConfig(headerFile, headerFileDevelopment)
                }else{
                    reader.readerBniSetSamSlot(0)
                }
            }
            if (reader.briEnabled()) {
                if (reader.nativeLibrary.hasBRICfgJNI()) {
                    reader.nativeLibrary.getBRICfgJNI(info)
                    val samCfg = info[0]!!
                    val parts = samCfg.split(",".toRegex())
                    val actualContents: List<String> = parts.dropLastWhile { it.isEmpty() };
                    val parcExtra = actualContents.toTypedArray()
                    val iccname = hexToByteArray(parcExtra[0])
                    val merchantVenderId = hexToByteArray(parcExtra[1])
                    val merchantname = hexToByteArray(parcExtra[2])
                    val samType = parcExtra[3].toInt()

                    // The last transaction day is the stored brilasttrans
                    val date = Date(briLastTrans)
                    val lastBriCal:Calendar = Calendar.getInstance()
                    lastBriCal.time = date
                    val nowBriCal:Calendar = Calendar.getInstance()
                    // Compares calendar day and year in the default time zone, so the stored
                    // counters reset once on the first configuration of each new local day.
                    if (lastBriCal.get(Calendar.DAY_OF_YEAR) != nowBriCal.get(Calendar.DAY_OF_YEAR)
                        || lastBriCal.get(Calendar.YEAR) != nowBriCal.get(Calendar.YEAR))
                    {
                        //Reset settings
                        getSharedPreferences("softdata.dat", MODE_PRIVATE)
                            .edit()
                            .putLong("brilasttrans", nowBriCal.time.time)
                            .putInt("brireference", 0)
                            .putInt("bribatch", 0)
                            .apply()
                    }
                    reader.readerBriSetSamSlot(samType)
                    reader.briSetConfig(
                        iccname,
                        merchantVenderId,
                        merchantname,
                        0.toByte(),
                        0
                    )
                }else{
                    reader.readerBriSetSamSlot(0)
                }
            }
            if (reader.bcaEnabled()) {
                if (reader.nativeLibrary.hasBCACfgJNI()) {
                    reader.nativeLibrary.getBCACfgJNI(info)
                    val samCfg = info[0]!!
                    val parts = samCfg.split(",".toRegex())
                    val actualContents: List<String> = parts.dropLastWhile { it.isEmpty() };
                    val parcExtra = actualContents.toTypedArray()
                    // The first two fields are used as plain strings rather than hex, and field 2
                    // is the decimal slot, so this config needs only three fields.
                    val appID = parcExtra[0]
                    val userID = parcExtra[1]
                    val samType = parcExtra[2].toInt()
                    // Same 0x10 bit as the bniEnabled block, e.g. samType 1 gives 0x11.
                    val samFlag = 0x10 or samType
                    val bEdcSn = arrayOfNulls<String>(1)
                    reader.readerBcaSetSamSlot(samFlag)
                    reader.bcaSetConfig(appID, userID, 0, bEdcSn)
                }else{
                    reader.readerBcaSetSamSlot(0)
                }
            }
            if (reader.dkiEnabled()) {
                if (reader.nativeLibrary.hasDKICfgJNI()) {
                    reader.nativeLibrary.getDKICfgJNI(info)
                    val samCfg = info[0]!!
                    val parts = samCfg.split(",".toRegex())
                    val actualContents: List<String> = parts.dropLastWhile { it.isEmpty() };
                    val parcExtra = actualContents.toTypedArray()
                    // Both paths are the raw UTF-8 bytes of the text, not hex-decoded.
                    val psamPath1 = parcExtra[0].toByteArray()
                    val psamPath2 = parcExtra[1].toByteArray()
                    val samType = parcExtra[2].toInt()
                    reader.readerDkiSetSamSlot(samType)
                    myReader!!.dkiSetConfig(psamPath1, psamPath2, 0)
                }else{
                    reader.readerDkiSetSamSlot(0)
                }
                // Runs whenever dkiEnabled() is true, whether or not a DKI config was found.
                myReader!!.dkiSetDevMode(false)
            }
            reader.ledClrBusy()
            reader.ledClrError()
            reader.ledClrOk()
        }
    }

    /**
     * Always shows the tap prompt first. The reader thread starts only on the first call and only
     * when a debug certificate response is stored; otherwise no reader exists and taps are
     * ignored.
     */
    private fun handlePrepaid(certDebugRespons: String, prepaidDriver: String) {
        setContent {
            MobileCashierTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    CoolMemberCard(nopol);
                }
            }
        }
        if(!hasNFCInit) {
            if (certDebugRespons.isNotEmpty()) {
                // Reader construction, activation and card polling block, so they run off the main
                // thread.
                val t = Thread {
                    // indexOf returns -1 if the stored driver name is not in ReadrDrivers.names(),
                    // and that -1 is passed on unchanged.
                    myReader = readerLib(
                        this@MemberCardActivity,
                        true,
                        ReadrDrivers.names().indexOf(prepaidDriver)
                    )
                    myReader?.let { reader ->
                        reader.activateDebug(this@MemberCardActivity, certDebugRespons)
                        reader.beep()
                        setupReader()
                        val csn = ByteArray(16)
                        val colType = ByteArray(1)
                        val err = IntArray(1)
                        reader.ledClrIdle()
                        reader.ledSetBusy();
                        // In NFC dispatch mode the thread ends after setup, and the card is
                        // handled later in onNewIntent.
                        if (!requireNFCInit) {
                            // findCard fills csn and returns whether a card was found within its
                            // 5000 timeout argument.
                            if (reader.findCard(5000, csn, colType, err)) {
                                val errCode = IntArray(1)
                                val bank = IntArray(1)
                                val balance = IntArray(1)
                                val balanceAkhir = IntArray(1)
                                // Builds an unsigned big-endian number from the first four csn
                                // bytes, e.g. 01 02 03 04 gives 16909060, formatted as
                                // "0016909060"; the largest value, 4294967295, still fits the
                                // ten-digit pattern.
                                val uid =
                                    ((csn[0].toLong() and 0xff) shl 24) + ((csn[1].toLong() and 0xff) shl 16) + ((csn[2].toLong() and 0xff) shl 8) + (csn[3].toLong() and 0xff)
                                val strUid = String.format(
                                    Locale.getDefault(),
                                    "%010d",
                                    uid
                                )
                                // Single-element arrays act as out parameters that processCardTrx
                                // fills in.
                                val strNo = arrayOf("")
                                val res = processCardTrx(
                                    reader,
                                    bank,
                                    strNo,
                                    balance,
                                    errCode
                                )
                                // The busy LED is cleared before showing the result; the ok or
                                // error LED stays on until onDone on the result screen resets
                                // them.
                                reader.ledClrBusy()
                                if (res)
                                    reader.ledSetOk()
                                else
                                    reader.ledSetError()
                                runOnUiThread { setContent {
                                    MobileCashierTheme {
                                        Surface(
                                            modifier = Modifier.fillMaxSize(),
                                            color = MaterialTheme.colorScheme.background
                                        ) {
                                            CoolMemberCardResultPreview(res, amount, bank[0], strUid, strNo[0], balance[0], balanceAkhir[0], errCode[0],
                                                onSelection = {

                                                },
                                                onDone = {
                                                    reader.ledClrError()
                                                    reader.ledClrBusy()
                                                    reader.ledSetIdle()
                                                }
                                            )
                                        }
                                    }
                                } }

                            } else {
                                // With no card found, the result screen gets an empty UID, which
                                // selects its error layout with Paid and Close buttons; the error
                                // code 4100 shows as hex 1004.
                                reader.ledClrBusy()
                                reader.ledSetError()
                                runOnUiThread { setContent {
                                    MobileCashierTheme {
                                        Surface(
                                            modifier = Modifier.fillMaxSize(),
                                            color = MaterialTheme.colorScheme.background
                                        ) {
                                            CoolMemberCardResultPreview(false, 0, -1, "", "",0, 0, 4100, {

                                            }, {
                                                reader.ledClrError()
                                                reader.ledClrBusy()
                                                reader.ledSetIdle()
                                            })
                                        }
                                    }
                                } }
                            }
                        }
                    }
                }
                t.start()
            }
            // Set outside the thread, right after it starts, so a second call cannot start another
            // reader even while the first one is still setting up.
            hasNFCInit = true
        }
    }

    /**
     * Every value the worker thread reads must be set before startPreview starts it, including
     * requireNFCInit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPreference = getSharedPreferences("softdata.dat", MODE_PRIVATE)
        hasPrepaid = sharedPreference.getBoolean("hasprepaid", false)
        // A missing preference defaults to the first driver name, which makes requireNFCInit true.
        val prepaidDriver =
            sharedPreference.getString("prepaiddriver", ReadrDrivers.names()[0])!!
        val certDebugRespons =
            sharedPreference.getString("cert_debug_respons", "")!!
        briBatch = sharedPreference.getInt("bribatch", 0)
        briReference = sharedPreference.getInt("brireference", 0)
        briLastTrans = sharedPreference.getLong("brilasttrans", 0)
        hasPrepaidDebugResponse = certDebugRespons.isNotEmpty()
        // The "siteid", "nopol", "user" and "software" extras are required; a missing one throws
        // during onCreate.
        siteId = intent.extras?.getString("siteid")!!
        nopol = intent.extras?.getString("nopol")!!
        // API 33 and above uses the typed getSerializable; older versions cast the untyped result,
        // which throws if the extra is absent.
        user = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) intent.extras?.getSerializable("user", UserInfoRecord::class.java)!! else intent.extras?.getSerializable("user") as UserInfoRecord
        software = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) intent.extras?.getSerializable("software", SoftwareInfoRecord::class.java)!! else (intent.extras?.getSerializable("software") as SoftwareInfoRecord?)!!
        requireNFCInit = ReadrDrivers.names().indexOf(prepaidDriver) == 0
        // hasPrepaid stays true only when a debug certificate response is also stored.
        if (hasPrepaid)
            hasPrepaid = hasPrepaidDebugResponse
        startPreview(certDebugRespons, prepaidDriver)
    }

    private fun startPreview(certDebugRespons: String, prepaidDriver: String) {
        handlePrepaid(certDebugRespons, prepaidDriver)
    }

    /**
     * Foreground dispatch can only be enabled while the activity is in the foreground, so it is
     * turned on here and off in onPause.
     */
    override fun onResume() {
        super.onResume()
        if (requireNFCInit)
            enableReaderMode();
    }

    /**
     * If the device has no NFC adapter or NFC is switched off, nothing is registered and no tag
     * will reach onNewIntent.
     */
    private fun enableReaderMode() {
        val activity: Activity = this
        val nfc : NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
        nfc?.let {
            if(nfc.isEnabled) {
                // Intent filters for tag, tech and NDEF dispatches
                val filters = arrayOf(
                    IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
                    IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                    IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED))
                // SINGLE_TOP sends the tag intent to this running instance through onNewIntent
                // instead of starting a new activity.
                val intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // FLAG_MUTABLE is needed from API 31 so the system can add the tag extras to the
                // PendingIntent.
                val pendingFlag = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                val pendingIntent: PendingIntent = PendingIntent.getActivity(activity, 0, intent, pendingFlag)
                //More techList can be added as required
                val techList = arrayOf(arrayOf(IsoDep::class.java.name, NfcF::class.java.name))
                try {
                    it.enableForegroundDispatch(activity, pendingIntent, filters, techList)
                } catch (e: IOException) {
                }
            }
        }
    }

    /**
     * disableForegroundDispatch must be called before onPause returns, which is why onPause calls
     * it.
     */
    private fun disableReaderMode() {
        val activity: Activity = this
        val nfc : NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)
        nfc?.let {
            it.disableForegroundDispatch(activity)
        }
    }

    override fun onPause() {
        super.onPause()
        if (requireNFCInit)
            disableReaderMode();
    }

    /**
     * Returns true only when readerGetBalance succeeds. On success it copies the bank code, the
     * card number (when not null) and the balance into the caller's arrays; on failure it copies
     * only the error code, so the other outputs keep their initial values.
     */
    private fun processCardTrx(
        reader: readerLib,
        bank: IntArray,
        no: Array<String>,
        balance: IntArray,
        err: IntArray
    ): Boolean {
        var trxProceed = true

        val bnk = IntArray(1);
        val bal = IntArray(1);
        val strNo = arrayOfNulls<String>(1)
        val errCode = IntArray(1)
        var trxPassed = false
        val dateOnDevice : Date = Date();
        // The device's local time goes to the reader as a 14-digit year-to-second string.
        val dateOnDeviceString : String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(dateOnDevice)

        if(reader.readerGetBalance(
                OrganicDriver.CARDTYPE_UNKNOWN, dateOnDeviceString,
                bnk, bal, strNo, errCode)){
            trxProceed = true
            trxPassed = true
            bank[0] = bnk[0]
            if(strNo[0] != null)
                no[0] = strNo[0]!!
            balance[0] = bal[0]
        }
        if(!trxPassed)
        {
            trxProceed = false
            err[0] = errCode[0]
        }
        return trxProceed
    }
    /**
     * Receives the foreground-dispatch intents that enableReaderMode registered; intents with
     * other actions, or with no tag, only reach super.
     */
    override fun onNewIntent(intent: Intent) {
        val intentActions : Array<String> = arrayOf(
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_NDEF_DISCOVERED
        )
        val action : String? = intent.action
        if (action != null && intentActions.contains(action)){
            val tag : Tag? = if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java) else intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            if (tag != null) {
                // Taps that arrive before the reader thread sets myReader are dropped.
                // Synchronizing on the reader keeps overlapping taps from interleaving their
                // lockCard and unlockCard pairs.
                myReader?.let { reader -> Thread { synchronized(reader) {
                    reader.lockCard(tag)
                    val errCode = IntArray(1)
                    val bank = IntArray(1)
                    val balance = IntArray(1)
                    val balanceAkhir = IntArray(1)
                    // Uses the tag ID for the UID string in the same way as the findCard path; an
                    // ID shorter than four bytes throws here.
                    val csn = tag.id
                    val uid =
                        ((csn[0].toLong() and 0xff) shl 24) + ((csn[1].toLong() and 0xff) shl 16) + ((csn[2].toLong() and 0xff) shl 8) + (csn[3].toLong() and 0xff)
                    val strUid = String.format(
                        Locale.getDefault(),
                        "%010d",
                        uid
                    )
                    val strNo = arrayOf("")
                    reader.ledClrIdle()
                    reader.ledSetBusy();
                    val res = processCardTrx(
                        reader,
                        bank,
                        strNo,
                        balance,
                        errCode
                    )
                    reader.ledClrBusy();
                    if(res)
                        reader.ledSetOk()
                    else
                        reader.ledSetError()
                    // runOnUiThread only posts the screen change, so unlockCard can run before the
                    // result screen is drawn.
                    runOnUiThread { setContent {
                        MobileCashierTheme {
                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = MaterialTheme.colorScheme.background
                            ) {
                                CoolMemberCardResultPreview(res, amount, bank[0], strUid, strNo[0], balance[0], balanceAkhir[0], errCode[0],
                                    onSelection = {

                                    },
                                    onDone = {
                                        reader.ledClrError()
                                        reader.ledClrBusy()
                                        reader.ledSetIdle()
                                    }
                                )
                            }
                        }
                    } }

                    reader.unlockCard()
                } }.start() }
            }
        }
        super.onNewIntent(intent)
    }

}


/**
 * Chooses one of three layouts. On success it shows the balance details, then after 2 seconds
 * calls onDone and finishes with RESULT_FIRST_USER and a "csn" extra holding cardNumber. On
 * failure with a non-empty cardUID it shows the member card layout and finishes the same way, but
 * with cardUID as "csn". The activity passes a UID whenever a card was read, so only the no-card
 * path reaches the third layout, which has Paid and Close buttons.
 */
@Composable
fun CoolMemberCardResultPreview(
    success:Boolean,amount:Int,bank:Int,cardUID:String,cardNumber: String,balance:Int,balanceAkhir:Int,errorCode:Int,
    onSelection:(Int) -> Unit,onDone: (() -> Unit)? = null)
{
    // Assumes the composable is hosted in a ComponentActivity, because it sets the result and
    // finishes it directly.
    val activity = (LocalContext.current as ComponentActivity)

    val context = LocalContext.current
    // Animated images decode with ImageDecoderDecoder on API 28 and above, and with GifDecoder
    // before that.
    val imageLoader = ImageLoader.Builder(LocalContext.current).components {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            add(ImageDecoderDecoder.Factory())
        } else {
            add(GifDecoder.Factory())
        }
    }.build()

    Column(modifier = Modifier
        .fillMaxSize()
        .padding(start = 8.dp, top = 8.dp, end = 8.dp) ) {

        if(success) {

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                Image(
                    painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(data = R.drawable.success).apply(block = {
                        size(Size.ORIGINAL) }).build(), imageLoader = imageLoader),
                    contentDescription = null, modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, bottom = 16.dp)
                        .clip(RoundedCornerShape(10.dp))
                )
            }

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                Text( text = stringResource(id = R.string.strSuccess))
            }

            Column(modifier = Modifier.padding(start = 32.dp)) {
                Text( text = String.format("Bank   : %s",translateBankCode(bank)) )
                Text(text = String.format("Csn    : %s",cardNumber))
                // %,d groups digits by the default locale, e.g. 15000 shows as "15,000" with a US
                // locale.
                Text(text = java.lang.String.format(Locale.getDefault(), "Amount : %,d",amount) )
                Text(text = java.lang.String.format(Locale.getDefault(), "Awal   : %,d",balance) )
                Text(text = java.lang.String.format(Locale.getDefault(), "Akhir  : %,d",balanceAkhir) )

            }

            // Keyed on Unit, so it runs once while this layout stays composed; if the layout
            // leaves composition within 2 seconds, the coroutine is cancelled and the activity
            // does not finish.
            LaunchedEffect(key1 = Unit, block = {
                delay(2.seconds)

                onDone?.invoke()

                val returnInt = Intent()
                returnInt.putExtra("csn", cardNumber)
                activity.setResult(Activity.RESULT_FIRST_USER,returnInt)
                activity.finish()
            } )

        }else {

            if (!cardUID.isEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Image(
                        painter = rememberAsyncImagePainter(
                            ImageRequest.Builder(context)
                                .data(data = R.drawable.success).apply(block = {
                                    size(Size.ORIGINAL)
                                }).build(), imageLoader = imageLoader
                        ),
                        contentDescription = null, modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp, bottom = 16.dp)
                            .clip(RoundedCornerShape(10.dp))
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(text = stringResource(id = R.string.strSuccess))
                }

                Column(modifier = Modifier.padding(start = 32.dp)) {
                    Text(text = "Kartu Member")
                    Text(text = String.format("Csn    : %s", cardUID))
                }

                // Same auto-finish as the success branch, but it returns the tag-derived UID
                // string rather than a card number.
                LaunchedEffect(key1 = Unit, block = {
                    delay(2.seconds)

                    onDone?.invoke()

                    val returnInt = Intent()
                    returnInt.putExtra("csn", cardUID)
                    activity.setResult(Activity.RESULT_FIRST_USER, returnInt)
                    activity.finish()
                })
            }else {

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Calls onSelection with 0; the activity passes an empty lambda here, so the
                    // button does nothing.
                    Button(
                        onClick = { onSelection(0) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .height(50.dp),
                        shape = RoundedCornerShape(50.dp),
                        content = { Text(text = "Paid") },

                        )    // Button
                    Spacer(modifier = Modifier.width(8.dp))
                    // Close resets the LEDs through onDone and returns RESULT_OK with no extras.
                    Button(
                        onClick = {
                            onDone?.invoke()
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .height(50.dp),
                        shape = RoundedCornerShape(50.dp),
                        content = { Text(text = "Close") },
                    )        // Button
                }            // Row


                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    Image(
                        painter = rememberAsyncImagePainter(
                            ImageRequest.Builder(context).data(data = R.drawable.error).apply(block = {
                                size(Size.ORIGINAL)
                            }).build(), imageLoader = imageLoader
                        ),
                        contentDescription = null, modifier =
                        Modifier
                            .padding(top = 16.dp, bottom = 16.dp)
                            .width(200.dp)
                            .height(200.dp)
                            .clip(RoundedCornerShape(10.dp))
                    )
                }


                Column(modifier = Modifier.padding(start = 32.dp)) {
                    Text(text = String.format("Bank   : %s", translateBankCode(bank)))
                    Text(text = String.format("Csn    : %s", cardNumber))
                    Text( text = java.lang.String.format(Locale.getDefault(), "Saldo  : %,d",balance) )
                    Text(text = java.lang.String.format(Locale.getDefault(), "Amount : %,d",amount) )    }

                Spacer(modifier = Modifier.height(32.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Shows the error code as at least four hex digits, e.g. 4100 gives "1004".
                    Text(text = String.format("Gagal Error : %04X", errorCode))
                }


            }
        }
    }
}


// Maps a card issuer code to its bank name
private fun translateBankCode(bankCode: Int): String {
    // 0xff returns "UNKNOWN" in capitals, while any unmapped code returns "Unknown".
    when (bankCode) {
        0x30 -> return "MANDIRI OLD APPLET"
        0x32 -> return "BRI"
        0x33 -> return "BNI"
        0x34 -> return "DKI-OLD"
        0x35 -> return "BCA"
        0x36 -> return "NOBU"
        0x37 -> return "DKI-NEW"
        0x50 -> return "ICONOX"
        0x130 -> return "MANDIRI NEW APPLET"
        0xff -> return "UNKNOWN"
        else -> {
            return "Unknown"
        }
    }
}

/**
 * The tap prompt shown until a card result replaces the content.
 */
@Composable
fun CoolMemberCard(nopol:String) {

    val context = LocalContext.current

    // enabled = false means this handler never intercepts Back, so the system's default back
    // behavior applies.
    BackHandler(enabled = false) {
        (context as Activity).setResult(Activity.RESULT_OK,)
        (context as Activity).finish()
    }

    val imageLoader = ImageLoader.Builder(LocalContext.current).components {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            add(ImageDecoderDecoder.Factory())
        } else {
            add(GifDecoder.Factory())
        }
    }.build()

    Column(modifier = Modifier
        .fillMaxSize()
        .padding(start = 32.dp, top = 32.dp, end = 32.dp)

    ) {
        Text("No Polisi  " + nopol )
        Image(
            painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(data = R.drawable.tapcard).apply(block = {
                size(Size.ORIGINAL) }).build(), imageLoader = imageLoader),
            contentDescription = null, modifier =

            Modifier
                .fillMaxWidth()
                .padding(top = 16.dp, bottom = 16.dp)
                .clip(RoundedCornerShape(10.dp))
        )
        Text( text = "Tempelkan Kartu Prepaid Anda")
    }

}



/**
 * Preview for the Android Studio layout editor only, using a fixed sample nopol string.
 */
@Composable
@Preview(showSystemUi = false)
fun MemberCardPreviewTest(){
    MobileCashierTheme {
        CoolMemberCard("malang")
    }
}
