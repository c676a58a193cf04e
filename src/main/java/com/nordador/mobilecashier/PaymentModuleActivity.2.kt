package com.nordador.mobilecashier

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Build
import androidx.activity.ComponentActivity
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
import com.nordador.mobilecashier.database.ParkingDatabase
import com.nordador.mobilecashier.structure.ParkingTransaction
import com.nordador.mobilecashier.structure.SoftwareInfoRecord
import com.nordador.mobilecashier.structure.UserInfoRecord
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme
import com.nordador.mobilecashier.utils.ImageUtils
import com.nordador.mobilecashier.utils.ParkingUtils
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

@Composable
fun CoolPrepaidPayment(orderId: String,
                       nopol:String, amount:Int,
                       onSelection:(Int)->Unit,
                       onBack:(()->Unit)? = null) {

    val context : Context = LocalContext.current
    // Backing out of the prepaid screen closes the activity with RESULT_OK, the same code the
    // cancel paths use, so the caller cannot tell it apart from a cancel.
    BackHandler {
        (context as Activity).setResult(Activity.RESULT_OK)
        (context as Activity).finish()
    }


    // Animated drawables need a decoder. ImageDecoderDecoder needs API 28 (P) or later, so older
    // devices fall back to GifDecoder.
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
        // The "%,d" pattern groups thousands using the device locale. For example, 15000 shows as
        // "15,000" in an English locale and "15.000" in an Indonesian one.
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
 * Maps a card bank code to a display name. 0xff and any unlisted code both produce an unknown
 * label, differing only in letter case.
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
 * Shows the outcome of a prepaid deduction. On success it closes the activity on its own after a
 * pause. On failure it waits for the user to retry or cancel.
 */
@Composable
fun CoolPrepaidResultPreview(success:Boolean, amount:Int,bank:Int, cardNumber:String,
                             balance:Int, balanceAkhir:Int,
                             errorCode:Int,
                             onSelection:(Int)->Unit,
                             onUpdate:(()->Unit)?,
                             onDone:(()->Unit)?) {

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

            // Runs once when the success branch enters composition. onUpdate runs before the 2 s
            // pause, and onDone runs after it, before the result is set. For example, bank 0x35
            // finishes with result code 0x1035. Any code at or above 0x1000 therefore means a
            // prepaid payment succeeded.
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
                // Retry re-selects option 0, the prepaid flow, through the caller.
                Button(onClick = { onSelection(0)},
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, true)
                        .height(50.dp),
                    shape = RoundedCornerShape(50.dp)) {
                    Text(text = stringResource(R.string.strTryAgain))
                }

                Spacer(modifier = Modifier.width(8.dp))

                // onDone runs before the activity is finished with RESULT_OK.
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
                // The error code prints as at least four uppercase hex digits. For example, 255
                // becomes "00FF", and a negative value such as -1 prints its full two's-complement
                // form, "FFFFFFFF".
                Text(text = "Gagal Error : %04X".format(errorCode))
            }
        }
    }
}

@Composable
fun CoolPaymentPreview(onSelection:(Int)->Unit, onBack:(()->Unit)?) {

    // onBack runs before the result is set and the activity finishes.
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
        // Option 0 is prepaid and option 1 is QRIS; the caller's onSelection interprets these
        // indexes.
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
 * Reports whether the order is paid by checking for a nonzero pay type in the parking database.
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
        // Disconnect is only reached when connect succeeded.
        retVal = db.checktransactionPayType(orderId) != 0
        db.disconnect()
    }

    return retVal
}


/**
 * Requests a QRIS code from the configured backend, shows it, and polls for payment. Results
 * handed back to the caller are RESULT_FIRST_USER when payment is confirmed and RESULT_OK for
 * cancel, back or done.
 */
@Composable
fun CoolQrisPayment(user: UserInfoRecord, software: SoftwareInfoRecord,
                    trx: ParkingTransaction,
                    hasPrepaid:Boolean,
                    siteId:String, orderId: String,
                    nopol:String, amount:Int,onSelection:(Int)->Unit,
                    onBack:(()->Unit)? = null) {

    val activity = LocalContext.current as ComponentActivity
    // Settings are read once per composition from the "softdata.dat" preferences file. If no
    // driver or URL is stored, the first entry of QrisApiDrivers is used.
    val sharedPref =  activity.getSharedPreferences("softdata.dat",Context.MODE_PRIVATE)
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

    // The print preview's result is ignored; printing never changes this screen's state.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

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


    // requestQris is remembered and set before the thread starts, so later recompositions skip
    // this block. The backend request is therefore submitted once for the life of this composable.
    if(!requestQris) {
        requestQris = true
        val callback = remember(amount,qrisDriver,
            backendUrl,siteId,orderId,nopol) {
            {

                // A blank response object is created first, and the backend fills its fields.
                val backendRespons = BackendRespons(0, amount,
                    "qris","","",
                    "","","","",
                    "",""
                )
                // Results are read back from element 0 after the submit call, so the list must
                // already hold that element.
                val objBackendRespons = ArrayList<BackendRespons>()
                objBackendRespons.add(backendRespons)
                // Only index 1 selects ItcnBackend. Any other index goes to NordadorBackend,
                // including -1 when the stored driver name is not in the list.
                val indx = QrisApiDrivers.names().indexOf(qrisDriver)
                if(indx == 1) {
                    val itcnBackend = ItcnBackend(backendUrl)
                    // The transaction id is siteId followed directly by orderId. For example, "S1"
                    // and "123" give "S1123".
                    qrisLoadSucess = itcnBackend.submitTransaction(siteId + orderId, nopol, amount,
                        objBackendRespons)
                    if(qrisLoadSucess) {
                        qrisStatusCode = objBackendRespons[0].status_code
                        qrisUrl = objBackendRespons[0].url_qris!!
                        qrisQrContent = objBackendRespons[0].qr_content!!
                        qrisBitmapPicture = ImageUtils().encodeAsQrBitmap(objBackendRespons[0].qr_content!!)
                    }
                    // The message is read whether or not submission succeeded, so it must be
                    // non-null on both outcomes. Otherwise `!!` throws before qrisLoadInProgress
                    // is cleared, and the loading spinner stays on screen.
                    qrisStatusMessage = objBackendRespons[0].message!!
                    qrisLoadInProgress = false
                } else {
                    // A blank config is filled by backendConfig, and its version string is shown
                    // at the bottom of the screen.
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
                // The QR is shown only for status code 1; any other code shows the backend's
                // message instead.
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
                            // The bitmap is set in the same step that set qrisLoadSucess. The 150
                            // dp top padding places the code over the template image drawn beneath
                            // it in this Box.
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

                        // For the first 10 s only a spinner shows. After the first unpaid check,
                        // qrisCheckStart becomes true and a manual refresh button replaces the
                        // spinner.
                        if(qrisCheckStart) {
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
                        // With prepaid available, this button goes back to option 0. Without
                        // prepaid, it closes the activity.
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
                    // The first payment check happens after 10 s. If the order is unpaid, setting
                    // qrisCheckStart starts the 2 s polling loop below and shows the refresh
                    // button.
                    LaunchedEffect(Unit) {
                        delay(10.seconds)
                        val bStatus = isQrisSuccess(sharedPref = sharedPref,
                            orderId=orderId)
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
                // Shown when submission failed; the backend message, if any, follows.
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

                    // Without prepaid, Cancel and Done both finish with RESULT_OK; only their
                    // labels differ.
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
        // Keyed on qrisCheckStart, so the loop starts when the flag turns true. It checks every 2
        // s and ends only when this effect leaves composition; a confirmed payment finishes with
        // RESULT_FIRST_USER.
        LaunchedEffect(qrisCheckStart) {
            while(qrisCheckStart) {
                delay(2.seconds)
                val bStatus = isQrisSuccess(sharedPref = sharedPref,
                    orderId=orderId)
                if(bStatus) {
                    activity.setResult(Activity.RESULT_FIRST_USER)
                    activity.finish()
                }
            }
        }
    }
}



@Preview(showBackground = true)
@Composable
fun PaymentPreviewTest() {
    MobileCashierTheme {
        CoolPaymentPreview(onSelection = {}, onBack = null)
    }
}
