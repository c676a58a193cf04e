/*
 * Checks card balances and runs top-ups by passing commands between a card reader and a remote
 * HTTP service. Public methods use the contactless path when targetSlot is 0xFF and the slot path
 * for any other value. Raw card commands go through nativeLibrary, and card queries go through
 * mandiriLibrary. Each server step builds its URL in native code, fetches it with httpSend and
 * parses the JSON reply. Failures come back in error[0] as "[code]:description" or as the server's
 * "Exception" text. A top-up for a "NEW" card runs these steps in order, each feeding values to
 * the next: inquiry, two card reads, balance update, card write, session confirmation.
 */
package com.nordador.dudikov.mybanklibrary;

import android.content.Context;
import android.nfc.Tag;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.nordador.organicdrv.utilsLib;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class mandiriApi {
    private static final String TAG = "MANDIRI-API";
    /**
     * Created in the constructor from the given context and port; every raw command exchange and
     * the debug flag used by httpSend go through it.
     */
    private nativeLib nativeLibrary;
    private mandiriLib mandiriLibrary;
    private int targetSlot = 0xFF; //CL
    /**
     * Copies of the card info and attribute strings from the last successful GetBalance, kept
     * after the caller's arrays are reused.
     */
    private String lastCardInfo;
    private String lastCardAttr;

    public native void mandiriTopupSetConfigJNI(byte[] tid, byte[] kiosk, byte[] deviceSn);
    /**
     * Passes the server URL, kiosk id, AES and HMAC settings and connection method into native
     * code as plain strings.
     */
    public native void mandiriApiSetConfigJNI(String url, String kioskId, String aesIV, String aesKey, String hmacKey, String connMethod);

    /**
     * Any exception from nativeLib's constructor propagates, so no instance exists when reader
     * setup fails.
     */
    public mandiriApi(Context context, int port) throws Exception {
        nativeLibrary = new nativeLib(context, port);
        mandiriLibrary = new mandiriLib();
    }

    /**
     * The shown methods only compare this value with 0xFF; for any other value, commands go to the
     * slot returned by mandiriGetKaC2CSlot(), not to the number stored here.
     */
    public void setTargetSlot(int slot){
        targetSlot = slot;
    }

    /**
     * Pairs with unlockCard(), which calls the matching clear routine on nativeLibrary.
     */
    public void lockCard(Tag tag){
        nativeLibrary.setIsoDepJNI(tag);
    }

    public void unlockCard(){
        nativeLibrary.clrIsoDepJNI();
    }

    /**
     * On success, uid[0] gets the utilsLib hex form of the first atrLen[0] bytes that native code
     * wrote into atr, so uid needs at least one element; only the contactless path uses wait.
     */
    public boolean checkCard(int wait, String[] uid){
        final byte[] atr = new byte[32], atrLen = new byte[32];
        final int[] type = new int[1];

        boolean ret = false;
        if (targetSlot == 0xFF) {
            try {
                ret = nativeLibrary.findCardJNI(wait, atr, atrLen, type);
                if (ret)
                    uid[0] = utilsLib.ByteArrayToHexString(atr, 0, atrLen[0]);
            }catch (Exception ex) {
                // Exceptions are printed and swallowed, so the caller sees only false.
                ex.printStackTrace();
            }
        } else {
            try {
                ret = nativeLibrary.checkIcCardJNI((byte) mandiriLibrary.mandiriGetKaC2CSlot(), atr, atrLen);
                if (ret)
                    uid[0] = utilsLib.ByteArrayToHexString(atr, 0, atrLen[0]);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * First checks that the card belongs to this scheme, then reads balance and attributes. The
     * return value reflects the balance read. The attribute read runs even when the balance read
     * fails, and its own result is ignored.
     */
    public boolean GetBalance(int[] balance, String[] serial, String[] attr, String[] cardInfo, int[] resp) throws Exception {
        final String[] info = new String[1];

        boolean ret = false;

        if (targetSlot == 0xFF) {
            ret = mandiriLibrary.mandiriIsMyCardJNI(serial, cardInfo, resp);
            if (ret) {
                lastCardInfo = cardInfo[0];
                ret = mandiriLibrary.mandiriGetFastBalanceJNI(balance, resp);
                mandiriLibrary.mandiriGetAttrJNI(attr);
                lastCardAttr = attr[0];
            }
        } else {
            // The slot path puts the extra info into a local array that is then dropped, and it
            // leaves resp for the balance call to fill.
            ret = mandiriLibrary.mandiriTopupC2CKAisMyCardJNI(serial, cardInfo, info);
            if (ret) {
                lastCardInfo = cardInfo[0];
                ret = mandiriLibrary.mandiriTopupC2CKABalanceJNI(balance, resp);
                mandiriLibrary.mandiriGetAttrJNI(attr);
                lastCardAttr = attr[0];
            }
        }
        return ret;
    }

    /**
     * Fetches the URL with the connection's default GET and joins the body's lines without
     * separators, so line breaks vanish. The connection is disconnected in finally even when
     * reading throws, and IOException reaches the caller.
     */
    private String httpSend(String url) throws IOException {
        final URL urlObj = new URL(url);
        final StringBuilder output = new StringBuilder();

        if(nativeLibrary.isDebugerEnable()) Log.d(TAG, urlObj.toString());

        final HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
        try {
        final BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        String line;
        try {
            while ((line = reader.readLine()) != null)
                output.append(line);
        } finally {
            reader.close();
        }

        // Html.fromHtml here only feeds the debug log; the method returns the raw body.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(nativeLibrary.isDebugerEnable()) Log.d(TAG, Html.fromHtml(output.toString(), Html.FROM_HTML_MODE_LEGACY).toString());
        }
        else {
            if(nativeLibrary.isDebugerEnable()) Log.d(TAG, Html.fromHtml(output.toString()).toString());
        }

        } finally {
            urlConnection.disconnect();
        }

        return output.toString();
    }

    /**
     * Success needs a missing or null "Exception" key and responseHeader.status equal to 0. For
     * example, status 3 with error code "14" and description "Bad card" returns false and sets
     * error[0] to "[14]:Bad card".
     */
    private boolean mandiriApiInquiry(String cardNo, int balance, String[] error) throws IOException, JSONException {
        final String json = httpSend(getInquiryPaymentUrl(cardNo, balance));
        JSONObject object;

        // The body is HTML-unescaped before JSON parsing, with the flagged overload from API 24
        // and the older one below it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object = new JSONObject(Html.fromHtml(json, Html.FROM_HTML_MODE_LEGACY).toString());
        }
        else {
            object = new JSONObject(Html.fromHtml(json).toString());
        }

        // isNull is true both when the key is absent and when it holds JSON null, so either counts
        // as no exception.
        if(object.isNull("Exception")) {
            final boolean status = object.getJSONObject("responseHeader").getInt("status") == 0;
            if (!status) {
                final JSONObject jsonError = object.getJSONObject("responseHeader").getJSONObject("error");
                error[0] = String.format("[%s]:%s", jsonError.getString("code"), jsonError.getString("description"));
            }
            return status;
        }
        else {
            error[0] = object.getString("Exception");
            return false;
        }
    }

    /**
     * Same reply handling as the inquiry step, but sent to the pending URL.
     */
    private boolean mandiriApiPending(String cardNo, int balance, String[] error) throws IOException, JSONException {
        final String json = httpSend(getPendingUrl(cardNo, balance));
        JSONObject object;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object = new JSONObject(Html.fromHtml(json, Html.FROM_HTML_MODE_LEGACY).toString());
        }
        else {
            object = new JSONObject(Html.fromHtml(json).toString());
        }

        if(object.isNull("Exception")) {
            final boolean status = object.getJSONObject("responseHeader").getInt("status") == 0;
            if (!status) {
                final JSONObject jsonError = object.getJSONObject("responseHeader").getJSONObject("error");
                error[0] = String.format("[%s]:%s", jsonError.getString("code"), jsonError.getString("description"));
            }
            return status;
        }
        else {
            error[0] = object.getString("Exception");
            return false;
        }
    }

    /**
     * The pending step runs only when the inquiry succeeds, so after an inquiry failure error[0]
     * holds the inquiry's message.
     */
    public boolean mandiriTopUpPendingBalance(String cardNo, int balance, String[] error) throws IOException, JSONException {
        if(!mandiriApiInquiry(cardNo, balance, error))
            return false;

        return mandiriApiPending(cardNo, balance, error);
    }

    /**
     * On status 0, cardVer[0] takes responseHeader.apiVersion. Only "NEW" fills session, cardNo
     * and inquiryId and builds the card command in oldCardApdu[0]; for any other version those
     * arrays keep what they held.
     */
    private boolean mandiriApiBalanceInquiry(String tid, String kioskId, String serialNo, int balance, String buyRefNo,
                                             String[] cardVer, String[] oldCardApdu, String[] session, String[] cardNo, String[] inquiryId, String[] error)
            throws IOException, JSONException {
        final String json = httpSend(getBalInquiryUrl(tid, kioskId, serialNo, balance, buyRefNo));
        JSONObject object;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object = new JSONObject(Html.fromHtml(json, Html.FROM_HTML_MODE_LEGACY).toString());
        }
        else {
            object = new JSONObject(Html.fromHtml(json).toString());
        }

        if(object.isNull("Exception")) {
            final boolean status = object.getJSONObject("responseHeader").getInt("status") == 0;
            if (status) {
                cardVer[0] = object.getJSONObject("responseHeader").getString("apiVersion");
                if (cardVer[0].equals("NEW")) {
                    session[0] = object.getJSONObject("responseBalance").getString("session");
                    // The pendingTopup amount goes into the command as eight uppercase hex digits;
                    // for example, 50000 becomes 0000C350.
                    final int curBalance = object.getJSONObject("responseBalance").getInt("pendingTopup");
                    cardNo[0] = object.getJSONObject("responseBalance").getString("cardNumber");
                    inquiryId[0] = object.getJSONObject("responseBalance").getString("inquiryId");
                    // Twelve digits in ddMMyyHHmmss order, taken from the device clock with the
                    // default locale.
                    final String apduDate = new SimpleDateFormat("ddMMyyHHmmss", Locale.getDefault()).format(new Date());
                    // The length byte added below is half the hex length: a 140-character string
                    // is 70 bytes, written as 46.
                    final String apdu = apduDate + "0000000000000000000000000000" + session[0] + "0123456789ABCDEF00112233445566778899" +
                            String.format("%08X", curBalance) + "0000000000000000000011111111111111111111";

                    // Prefix with the command header and the data length in bytes
                    oldCardApdu[0] = String.format("%s%02X%s", "00E50000", apdu.length() / 2, apdu);
                }
            } else {
                final JSONObject jsonError = object.getJSONObject("responseHeader").getJSONObject("error");
                error[0] = String.format("[%s]:%s", jsonError.getString("code"), jsonError.getString("description"));
            }
            return status;
        }
        else {
            error[0] = object.getString("Exception");
            return false;
        }
    }

    /**
     * For any version other than "OLD", the steps run in this order. Send the inquiry's command
     * and keep its reply minus the last four hex digits. Send "00E0000000" and keep that reply the
     * same way. Post both replies with the session to the update call. Send the server's response
     * to the card, require a reply ending in 9000, then confirm the session. For "OLD", serialNo
     * and buyRefNo go to mandiriTopUpCardCommand as its starting data and card number.
     */
    public boolean mandiriTopUpUpdateBalance(String tid, String kioskId, String serialNo, int balance, String buyRefNo, String[] cardVer, String[] error) throws Exception {
        final String[] hexApdu= new String[1];
        final String[] session= new String[1];
        final String[] cardNo= new String[1];
        final String[] inquiryId= new String[1];

        if(targetSlot == 0xFF) {
            if(!mandiriApiBalanceInquiry(tid, kioskId, serialNo, balance, buyRefNo, cardVer, hexApdu, session, cardNo, inquiryId, error))
                return false;

            if(!cardVer[0].equals("OLD")) {
                String respApdu = nativeLibrary.apduClSendJNI(hexApdu[0]);
                if(respApdu != null) {
                    // Drops the last four hex digits of the reply; for example, "A1B2C39000"
                    // becomes "A1B2C3".
                    String sendApdu1 = respApdu.substring(0, respApdu.length() - 4);
                    respApdu = nativeLibrary.apduClSendJNI("00E0000000");
                    if(respApdu != null) {
                        String sendApdu2 = respApdu.substring(0, respApdu.length() - 4);
                        final String[] updateResponse = new String[1];
                        if (mandiriApiBalanceUpdate(balance, inquiryId[0], sendApdu1, sendApdu2, session[0], cardNo[0], updateResponse, error))
                        {
                            respApdu = nativeLibrary.apduClSendJNI(updateResponse[0]);
                            // Only a card reply ending in 9000 leads to session confirmation; any
                            // other reply skips it.
                            if(respApdu != null && respApdu.endsWith("9000")) {
                                if (mandiriApiConfirmSession(cardNo[0], session[0], inquiryId[0], error))
                                    return true;
                            }
                        }
                    }
                }
                // Every failure on this path ends here. error[0] holds the last server message, or
                // stays unchanged when a card reply was null.
                return false;
            }
            else{
                if(!mandiriTopUpCardCommand(serialNo, buyRefNo, error)) {
                    return false;
                }
            }
        }else {
            // Same sequence as the contactless branch, except that each command goes to the slot
            // from mandiriGetKaC2CSlot().
            if(!mandiriApiBalanceInquiry(tid, kioskId, serialNo, balance, buyRefNo, cardVer, hexApdu, session, cardNo, inquiryId, error))
                return false;

            if(!cardVer[0].equals("OLD")) {
                String respApdu = nativeLibrary.apduSendJNI((byte) mandiriLibrary.mandiriGetKaC2CSlot(), hexApdu[0]);
                if(respApdu != null) {
                    String sendApdu1 = respApdu.substring(0, respApdu.length() - 4);
                    respApdu = nativeLibrary.apduSendJNI((byte) mandiriLibrary.mandiriGetKaC2CSlot(), "00E0000000");
                    if(respApdu != null) {
                        String sendApdu2 = respApdu.substring(0, respApdu.length() - 4);
                        final String[] updateResponse = new String[1];
                        if (mandiriApiBalanceUpdate(balance, inquiryId[0], sendApdu1, sendApdu2, session[0], cardNo[0], updateResponse, error))
                        {
                            respApdu = nativeLibrary.apduSendJNI((byte) mandiriLibrary.mandiriGetKaC2CSlot(), updateResponse[0]);
                            if(respApdu != null && respApdu.endsWith("9000")) {
                                if (mandiriApiConfirmSession(cardNo[0], session[0], inquiryId[0], error))
                                    return true;
                            }
                        }
                    }
                }
                return false;
            }
            else{
                if(!mandiriTopUpCardCommand(serialNo, buyRefNo, error)) {
                    return false;
                }
            }
        }
        // Reached only after the "OLD" relay succeeds, on either path.
        return true;
    }

    /**
     * isFinal is reset first so that a failed call never reports a final state. The server's
     * message is either the next card command or, when its first seven characters read BALANCE in
     * any case, the end of the exchange.
     */
    private boolean mandiriApiCardCommand(String responseApdu, String cardNo, String[] hexApdu, boolean[] isFinal, String[] error) throws IOException, JSONException {
        isFinal[0] = false;
        final String json = httpSend(getCardCommandUrl(responseApdu, cardNo));
        JSONObject object;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object = new JSONObject(Html.fromHtml(json, Html.FROM_HTML_MODE_LEGACY).toString());
        }
        else {
            object = new JSONObject(Html.fromHtml(json).toString());
        }

        if(object.isNull("Exception")) {
            final boolean status = object.getJSONObject("responseHeader").getInt("status") == 0;
            if (status) {
                hexApdu[0] = object.getJSONObject("response").getString("message");
                if(hexApdu[0].substring(0, 7).toUpperCase().equals("BALANCE")){
                    isFinal[0] = true;
                }
            } else {
                final JSONObject jsonError = object.getJSONObject("responseHeader").getJSONObject("error");
                error[0] = String.format("[%s]:%s", jsonError.getString("code"), jsonError.getString("description"));
            }
            return status;
        }
        else {
            error[0] = object.getString("Exception");
            return false;
        }
    }

    public boolean mandiriTopUpCardCommand(String hexApdu, String cardNo, String[] error) throws Exception {
        final boolean[] isFinal = new boolean[1];
        final String[] sendApdu = new String[1];
        // The first upload is hexApdu with 9000 appended; for example, "ABCD" is sent as
        // "ABCD9000".
        String responseApdu = hexApdu + "9000";
        boolean success = false;
        // Relay server commands to the card until the server reports the final balance
        do {
            if(mandiriApiCardCommand(responseApdu, cardNo, sendApdu, isFinal, error)){
                if(!isFinal[0]){
                    if(targetSlot == 0xFF) {
                        responseApdu = nativeLibrary.apduClSendJNI(sendApdu[0]);
                        if(responseApdu == null) {
                            // A null card reply ends the loop with success still false.
                            isFinal[0] = true;
                        }
                    }
                    else {
                        responseApdu = nativeLibrary.apduSendJNI((byte) mandiriLibrary.mandiriGetKaC2CSlot(), sendApdu[0]);
                        if(responseApdu == null) {
                            isFinal[0] = true;
                        }
                    }
                }
                else {
                    success = true;
                }
            }
            else{
                // A failed server call also ends the loop, with error[0] set by
                // mandiriApiCardCommand.
                isFinal[0] = true;
            }
        }while (!isFinal[0]);

        return success;
    }

    /**
     * On success, resp[0] takes updateResponse.responseFromSam, which the caller sends to the card
     * unchanged.
     */
    private boolean mandiriApiBalanceUpdate(int balance, String pendingUpdateID, String endPurse, String endLog, String session, String cardNo, String[] resp, String[] error) throws IOException, JSONException {
        final String json = httpSend(getBalUpdateUrl(balance, pendingUpdateID, endPurse, endLog, session, cardNo));
        JSONObject object;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object = new JSONObject(Html.fromHtml(json, Html.FROM_HTML_MODE_LEGACY).toString());
        }
        else {
            object = new JSONObject(Html.fromHtml(json).toString());
        }

        if(object.isNull("Exception")) {
            final boolean status = object.getJSONObject("responseHeader").getInt("status") == 0;
            if (status) {
                resp[0] = object.getJSONObject("updateResponse").getString("responseFromSam");
            } else {
                final JSONObject jsonError = object.getJSONObject("responseHeader").getJSONObject("error");
                error[0] = String.format("[%s]:%s", jsonError.getString("code"), jsonError.getString("description"));
            }
            return status;
        }
        else {
            error[0] = object.getString("Exception");
            return false;
        }
    }

    /**
     * Only the status is checked here; no data is read back from a successful reply.
     */
    private boolean mandiriApiConfirmSession(String cardNo, String session, String inquiryId, String[] error) throws IOException, JSONException {
        final String json = httpSend(getConfirmSessionUrl(cardNo, session, inquiryId));
        JSONObject object;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            object = new JSONObject(Html.fromHtml(json, Html.FROM_HTML_MODE_LEGACY).toString());
        }
        else {
            object = new JSONObject(Html.fromHtml(json).toString());
        }

        if(object.isNull("Exception")) {
            final boolean status = object.getJSONObject("responseHeader").getInt("status") == 0;
            if (!status) {
                final JSONObject jsonError = object.getJSONObject("responseHeader").getJSONObject("error");
                error[0] = String.format("[%s]:%s", jsonError.getString("code"), jsonError.getString("description"));
            }
            return status;
        }
        else {
            error[0] = object.getString("Exception");
            return false;
        }
    }

    /**
     * Sends two commands to the card, strips the last four hex digits from each reply and joins
     * the rest in order into hexData[0]. Returns false when either reply is null, leaving hexData
     * unchanged.
     */
    public boolean mandiriTopUpReversalData(String[] hexData, String[] cardInfo) throws Exception {
        boolean ret = true;
        if(targetSlot == 0xFF) {
            String respApdu = nativeLibrary.apduClSendJNI("00E0000000");
            if(respApdu != null) {
                String sendApdu1 = respApdu.substring(0, respApdu.length() - 4);
                respApdu = nativeLibrary.apduClSendJNI("00E70000");
                if(respApdu != null) {
                    String sendApdu2 = respApdu.substring(0, respApdu.length() - 4);
                    hexData[0] = sendApdu1 +  sendApdu2;
                    return ret;
                }
            }
        }else{
            String respApdu = nativeLibrary.apduSendJNI((byte) mandiriLibrary.mandiriGetKaC2CSlot(), "00E0000000");
            if(respApdu != null) {
                String sendApdu1 = respApdu.substring(0, respApdu.length() - 4);
                respApdu = nativeLibrary.apduSendJNI((byte) mandiriLibrary.mandiriGetKaC2CSlot(), "00E70000");
                if(respApdu != null) {
                    String sendApdu2 = respApdu.substring(0, respApdu.length() - 4);
                    hexData[0] = sendApdu1 + sendApdu2;
                    return  ret;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to nativeLibrary, whose isDebugerEnable() decides whether httpSend logs.
     */
    public void activateDebug(final Context con, final String dir) throws Exception{
        nativeLibrary.activateDebug(con, dir);
    }

    /**
     * Each method returns the full request URL for one server step; the JSON methods above fetch
     * whatever string it returns.
     */
    private native String getBalInquiryUrl(String tid, String kiosk, String serialNo, int balance, String buyRefNo);
    private native String getBalUpdateUrl(int balance, String pendingUpdateID, String endPurse, String endLog, String session, String cardNo);
    private native String getConfirmSessionUrl(String cardNo, String session, String inquiryId);
    private native String getCardCommandUrl(String responseApdu, String cardNo);
    private native String getInquiryPaymentUrl(String cardNo, int balance);
    private native String getPendingUrl(String cardNo, int balance);

    static {
        // Loaded once when the class is initialised, and the native methods here bind to it; a
        // missing library raises UnsatisfiedLinkError before any instance exists.
        System.loadLibrary("mandiri-http");
    }
}
