/*
 * Drives BNI card operations using nativeLib for card APDUs, bniLib for its key slot, and HTTP
 * requests whose URLs come from native methods in bni-http. checkCard finds a card, and
 * bniApiInquiry asks the server about a payment. bniApiUpdate fetches a cryptogram and writes it
 * to the card through bniApiUpdateCard. Server replies are HTML-decoded before JSON parsing.
 */
package com.nordador.dudikov.mybanklibrary;

import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

public class bniApi {
    private final nativeLib nativeLibrary;
    /**
     * 0xFF selects the contactless path; any other value only switches to the slot from
     * bniGetKaSlotJNI and is never used as a slot number.
     */
    private final int targetSlot;

    public bniApi(Context context, int samSlot, int targetSlot) throws Exception {
        nativeLibrary = new nativeLib(context, samSlot);
        bnilib = new bniLib(context);
        // Sets the key slot to 0x0F for each new instance; checkCard and bniApiUpdateCard read the
        // slot back through bniGetKaSlotJNI.
        bnilib.bniSetKaSlotJNI(0x0F);
        this.targetSlot = targetSlot;

    }

    public void activateDebug(Context context, String logLocation) throws Exception {
        nativeLibrary.activateDebug(context, logLocation);
    }

    private final static String TAG = "BNI-API";
    private final bniLib bnilib;

    /**
     * Reads the whole body line by line and joins the lines with no separator, so line breaks are
     * lost. The raw text is returned, and HTML decoding here affects only the debug log. The
     * reader is closed and the connection disconnected even when reading throws.
     */
    private String httpSend(String link) throws IOException {
        StringBuilder xmlOutput = new StringBuilder();
        URL url = new URL(link);

        if(nativeLibrary.isDebugerEnable())
            Log.d(TAG,url.toString());
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    xmlOutput.append(line);
                }
            } finally {
                reader.close();
            }
        } finally {
            urlConnection.disconnect();
        }
        // Html.fromHtml with a flags argument exists from API 24; older devices use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(nativeLibrary.isDebugerEnable())
                Log.d(TAG,Html.fromHtml(xmlOutput.toString(), 0).toString());
        } else {
            if(nativeLibrary.isDebugerEnable())
                Log.d(TAG,Html.fromHtml(xmlOutput.toString()).toString());
        }
        return xmlOutput.toString();
    }


    public boolean checkCard(int cardType, String[] cardData) {
        boolean valid = false;
        byte[] type = new byte[32];
        byte[] uid = new byte[32];
        int[] cardInfo = new int[1];
        // In both branches type[0] is taken as the UID length in bytes, so 7 gives a 14-character
        // hex string in cardData[0]. cardType is used only on the contactless path. Exceptions are
        // printed, not thrown.
        if (targetSlot == 0xFF) {
            try {
                valid = nativeLibrary.findCardJNI(cardType, uid, type, cardInfo);
                if (valid) {
                    cardData[0] = utilsLib.ByteArrayToHexString(uid, 0, type[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
                try {
                    valid = nativeLibrary.checkIcCardJNI((byte) bnilib.bniGetKaSlotJNI(), uid, type);
                    if (valid) {
                        cardData[0] = utilsLib.ByteArrayToHexString(uid, 0, type[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return valid;
    }




    private native String inquiryPaymentUrlJNI(String address, int iTid);
    public  boolean bniApiInquiry(String TID, int amount, String[] bniDate) throws IOException, JSONException {
        boolean success = false;
        // The native method builds the URL from the terminal ID and amount; network and JSON
        // errors propagate to the caller.
        String link_inquiry_payment = inquiryPaymentUrlJNI(TID, amount);
        String inquiry_response = httpSend(link_inquiry_payment);

        if (inquiry_response != null) {
            JSONObject object_result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                object_result = new JSONObject(Html.fromHtml(inquiry_response, 0).toString());
            } else {
                object_result = new JSONObject(Html.fromHtml(inquiry_response).toString());
            }
            // True needs status "success" and data.error false. If data.error is true,
            // data.message goes into bniDate[0]; any other status puts "status failed" there, and
            // a missing key throws JSONException.
            if (object_result.getString("status").equals("success")) {
                if (object_result.getJSONObject("data").getBoolean("error")) {
                    bniDate[0] = object_result.getJSONObject("data").getString("message");
                    success = false;
                } else {
                    success = true;
                }
            } else {
                bniDate[0] = "status failed";
                success = false;
            }
        }
        return success;
    }
    public native byte[] bniGetUseRRNJNI();


    public native boolean bniIsMyCardTooJNI(String[] data, String[] text, int[] bniTrxCounter)
            throws Exception;


    public native void bniTopupApiConfigJNI(String url,
                                     String key);


    /**
     * Expects an even number of hex digits, so "1A2b" gives {0x1A, 0x2B}; an odd length throws
     * StringIndexOutOfBoundsException when the last pair is read.
     */
    private static byte[] hexStringToBytes(String data) {
        int len = data.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(data.charAt(i), 16) << 4)
                    + Character.digit(data.charAt(i+1), 16));
        }
        return bytes;
    }
    private String composeCardData(String bniReply) {
        String cardData;

        byte[] data = hexStringToBytes(bniReply);

        // Builds a 184-character hex record from "0001", fourteen fields cut at fixed byte offsets
        // and eight zero digits. The reply must hold at least 129 bytes, because the highest field
        // ends at offset 128.
        cardData = "0001" + utilsLib.ByteArrayToHexString(data, 8, 8);
        cardData += utilsLib.ByteArrayToHexString(data, 16, 8);
        cardData += utilsLib.ByteArrayToHexString(data, 121, 8);
        // Copies the eight bytes at offset 121 into the array returned by bniGetUseRRNJNI, taking
        // the length from a second call to that method.
        System.arraycopy(data, 121, bniGetUseRRNJNI(), 0, bniGetUseRRNJNI().length);
        cardData += utilsLib.ByteArrayToHexString(data, 113, 8);
        cardData += "00000000";
        cardData += utilsLib.ByteArrayToHexString(data, 1, 1);
        cardData += utilsLib.ByteArrayToHexString(data, 2, 3);
        cardData += utilsLib.ByteArrayToHexString(data, 28, 4);
        cardData += utilsLib.ByteArrayToHexString(data, 32, 8);
        cardData += utilsLib.ByteArrayToHexString(data, 42, 4);
        cardData += utilsLib.ByteArrayToHexString(data, 46, 16);
        cardData += utilsLib.ByteArrayToHexString(data, 63, 1);
        cardData += utilsLib.ByteArrayToHexString(data, 94, 1);
        cardData += utilsLib.ByteArrayToHexString(data, 95, 8);
        cardData += utilsLib.ByteArrayToHexString(data, 103, 8);



        return cardData;
    }

    private native String UpdateBalanceUrl();
    public boolean bniApiUpdate(String [] bniDate) throws IOException, JSONException {
        boolean success = false;
        boolean cardUpdated = false;
        String link_inquiry_payment = UpdateBalanceUrl();
        String inquiry_response = httpSend(link_inquiry_payment);
        if (inquiry_response != null) {
            JSONObject object_result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                object_result = new JSONObject(Html.fromHtml(inquiry_response, 0).toString());
            } else {
                object_result = new JSONObject(Html.fromHtml(inquiry_response).toString());
            }
                if (object_result.has("criptogram")) {
                // Uses the last 32 hex characters of criptogram, which become 16 bytes; a shorter
                // value throws StringIndexOutOfBoundsException.
                String crypto = object_result.getString("criptogram").substring(object_result.getString("criptogram").length() - 32);
                byte[] temp = null;
                if (object_result.has("rrn"))  temp = utilsLib.HexStringToByteArray(object_result.getString("rrn"));
                byte[] rrn = temp;
                byte[] temp2 = null;
                if (object_result.has("tid"))  temp2 = utilsLib.HexStringToByteArray(object_result.getString("tid"));
                byte[] tid = temp2;
                // The card is written only when rrn and tid are both present, and this happens
                // before status is examined.
                cardUpdated = rrn != null && tid != null && bniApiUpdateCard(crypto, rrn, tid);
                success = cardUpdated;
            } else {
                success = false;
            }

            // A reply without "status" throws JSONException even if the card was already written.
            // With status "success" the result is the outcome of the card write, and a failed
            // write puts "card update failed" in bniDate[0].
            if (object_result.getString("status").equals("success")) {
                success = cardUpdated;
                if (!cardUpdated) {
                    bniDate[0] = "card update failed";
                }
            } else {
                bniDate[0] = "status failed";
                success = false;
            }

        }

        return success;
    }

    private boolean bniApiUpdateCard(String crypto, byte[] rrn, byte[] tid){
        boolean success = false;
        byte[] mTopupCardCommand = new byte[]{
                (byte) 0x90, (byte) 0x36, (byte) 0x14, (byte) 0x01, (byte) 0x29, (byte) 0x03,
                (byte) 0x14, (byte) 0x02, (byte) 0x14, (byte) 0x03,
        };
        byte[] mTopupBalanceCommand = new byte[]{
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x18
        };
        // Command layout: the ten header bytes, rrn, the 16 cryptogram bytes, tid and the five
        // trailing bytes, in that order; an 8-byte rrn and a 4-byte tid give 10 + 8 + 16 + 4 + 5 =
        // 43 bytes.
        byte[] commands = new byte[mTopupCardCommand.length + mTopupBalanceCommand.length +
                utilsLib.HexStringToByteArray(crypto).length + rrn.length + tid.length];
        try {
            System.arraycopy(mTopupCardCommand, 0,
                    commands,
                    0, mTopupCardCommand.length);
            System.arraycopy(rrn, 0,
                    commands,
                    mTopupCardCommand.length, rrn.length);

            System.arraycopy(utilsLib.HexStringToByteArray(crypto), 0,
                    commands,
                    mTopupCardCommand.length + rrn.length,
                    utilsLib.HexStringToByteArray(crypto).length);

            System.arraycopy(tid, 0,
                    commands,
                    mTopupCardCommand.length + rrn.length + utilsLib.HexStringToByteArray(crypto).length, tid.length);

            System.arraycopy(mTopupBalanceCommand, 0,
                    commands,
                    mTopupCardCommand.length + rrn.length + utilsLib.HexStringToByteArray(crypto).length + tid.length,
                    mTopupBalanceCommand.length);

            Log.v(TAG, "APDU:" + utilsLib.ByteArrayToHexString( commands, 0, commands.length ));


            String recv = "";
            if (targetSlot == 0xFF) {
                recv = nativeLibrary.apduClSendJNI(utilsLib.ByteArrayToHexString(commands, 0, commands.length));
            } else {
                recv = nativeLibrary.apduSendJNI((byte) bnilib.bniGetKaSlotJNI(), utilsLib.ByteArrayToHexString(commands, 0, commands.length));
            }

            Log.v(TAG, "RESPONS:" + recv);

            byte[] respons;
            respons  = utilsLib.HexStringToByteArray(recv);
            // Only the status word 90 00, as decoded by DecodeErrorCode, counts as success; any
            // exception during conversion or sending is printed and gives false.
            int ec = nativeLibrary.DecodeErrorCode(respons,respons.length);
            if (ec==0x9000) {
                success = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    static {
        // The native methods above, such as inquiryPaymentUrlJNI and UpdateBalanceUrl, are
        // resolved in bni-http, which is loaded once when the class is initialised.
        System.loadLibrary("bni-http");
    }

}
