package com.nordador.mobilecashier

import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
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
import com.nordador.mobilecashier.ui.theme.MobileCashierTheme
import java.util.Locale
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

@Composable
fun CoolMemberCardResultPreview(
    success:Boolean,amount:Int,bank:Int,cardUID:String,cardNumber: String,balance:Int,balanceAkhir:Int,errorCode:Int,
    onSelection:(Int) -> Unit,onDone: (() -> Unit)? = null)
{
    // The cast requires this composable to be hosted in a ComponentActivity; any other context
    // throws ClassCastException before anything is drawn.
    val activity = (LocalContext.current as ComponentActivity)

    val context = LocalContext.current
    // A new loader is built on every recomposition. ImageDecoderDecoder needs API 28 (P), so older
    // devices fall back to GifDecoder for the animated drawables.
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
                // Grouping follows the device locale, e.g. 15000 shows as "15,000" in English and
                // "15.000" in Indonesian.
                Text(text = java.lang.String.format(Locale.getDefault(), "Amount : %,d",amount) )
                Text(text = java.lang.String.format(Locale.getDefault(), "Awal   : %,d",balance) )
                Text(text = java.lang.String.format(Locale.getDefault(), "Akhir  : %,d",balanceAkhir) )

            }

            // Keyed on Unit, so it runs once each time this branch enters composition. After 2
            // seconds it calls onDone first, then returns RESULT_FIRST_USER with the card number
            // under "csn" and finishes.
            LaunchedEffect(key1 = Unit, block = {
                delay(2.seconds)

                onDone?.invoke()

                val returnInt = Intent()
                returnInt.putExtra("csn", cardNumber)
                activity.setResult(Activity.RESULT_FIRST_USER,returnInt)
                activity.finish()
            } )

        }else {

            // A failed payment with a non-empty cardUID is still shown as a success. It returns
            // that UID instead of cardNumber.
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

                // Same 2-second exit as the success branch, but the "csn" extra carries cardUID.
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
                    // Paid only reports selection 0 to the caller. It does not finish the
                    // activity, so the caller decides what follows.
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
                    // Close returns RESULT_OK with no extras, which lets the caller tell it apart
                    // from the RESULT_FIRST_USER exits that carry "csn".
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
                    // The error image is a fixed 200dp square, while the success image fills the
                    // width.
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
                    // On failure only the starting balance is shown. balanceAkhir is not displayed
                    // here.
                    Text( text = java.lang.String.format(Locale.getDefault(), "Saldo  : %,d",balance) )
                    Text(text = java.lang.String.format(Locale.getDefault(), "Amount : %,d",amount) )    }

                Spacer(modifier = Modifier.height(32.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The code prints as at least four uppercase hex digits, e.g. 26 gives "001A".
                    // A negative value prints as eight digits, e.g. -1 gives "FFFFFFFF".
                    Text(text = String.format("Gagal Error : %04X", errorCode))
                }


            }
        }
    }
}


// Maps a card issuer code to its bank name
private fun translateBankCode(bankCode: Int): String {
    // 0x130 does not fit in one byte, so callers must pass the full Int code. An explicit 0xff
    // gives "UNKNOWN", while any unmapped code gives "Unknown".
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

@Composable
fun CoolMemberCard(nopol:String) {

    val context = LocalContext.current

    // While disabled, this handler is not active, so this block does not run and back presses get
    // default handling.
    BackHandler(enabled = false) {
        (context as Activity).setResult(Activity.RESULT_OK,)
        (context as Activity).finish()
    }

    // Uses the same decoder choice as the result screen, so the tapcard animation plays on every
    // API level.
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
        // nopol is shown as given, with no trimming or validation.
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



@Composable
@Preview(showSystemUi = false)
fun MemberCardPreviewTest(){
    MobileCashierTheme {
        // The preview passes a sample nopol only to fill the label.
        CoolMemberCard("malang")
    }
}
