/*
 * Wraps the native library "native-lib", which drives card hardware: SAM slots, contact and
 * contactless APDUs, MIFARE blocks, magnetic stripe, LED and beeper, block storage, and feature
 * and config queries. Construction first builds a text report of the device (signature, MAC
 * addresses, telephony values or a stored random, build fields) and hands it, with the library
 * selector and compat flag, to loadLibraryJNI. activateDebug and generateDebugCert pair Triple DES
 * in CBC mode with key material. One decrypts a hex cert keyed by the stored random, the device ID
 * or the wlan0 MAC; the other encrypts native data and returns it as hex. State such as the stored
 * random and the signature lives on the native side and is read back through native calls.
 */
package com.nordador.dudikov.mybanklibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.nordador.dudikov.nativecripto.criptoLib;
import com.nordador.organicdrv.utilsLib;

import java.io.IOException;
import java.net.NetworkInterface;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class nativeLib {

    private static final String TAG = "NATIVE LIBRARY";
    /**
     * Standard ISO 7816-4 status word 90 00, meaning normal completion of an APDU.
     */
    static final int APDU_ERROR_OK = 0x9000;
    /**
     * Values meant for the library argument of the constructors, which pass it unchanged to
     * loadLibraryJNI.
     */
    public static final int USE_NFC_NATIVE = 0;
    public static final int USE_PAX_ENGGINE = 1;
    public static final int USE_WEPOY_ENGGINE = 2;
    public static final int USE_Z91_ENGGINE = 3;
    /**
     * Logged at verbose level by both constructors.
     */
    public static final String Version = "1.03";
    /**
     * activateDebug compares getSignature() with this text to decide whether the device ID or the
     * wlan0 MAC becomes key material.
     */
    private final String OLD_SIGNATURE = "SIGNATURE 1.00";

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Same as the three-argument constructor, with compat_flag fixed at 0xff.
     */
    public nativeLib(Context context, int library) throws Exception
    {
        Log.v(TAG, Version);
        // The native methods used inside getPhoneStatus can be called here because the static
        // block has already loaded the library, and the report is complete before loadLibraryJNI
        // receives it.
        nativeLib.this.loadLibraryJNI(context, library, nativeLib.this.getPhoneStatus(context),0xff);
    }

    public nativeLib(Context context, int library, int compat_flag) throws Exception
    {
        Log.v(TAG, Version);
        nativeLib.this.loadLibraryJNI(context, library,nativeLib.this.getPhoneStatus(context),compat_flag);
    }

    /**
     * Returns false without decrypting when cert is empty. Otherwise it returns true after passing
     * the decrypted text to setDebugResponsJNI, and any cipher or string failure propagates as an
     * exception. Key material is chosen in this order: the stored random if one is set, then the
     * telephony device ID when the native signature equals OLD_SIGNATURE, else the wlan0 MAC.
     */
    public boolean activateDebug(Context context, String cert) throws Exception
    {
        String ornage = UUID.randomUUID().toString();
        String seed = cert;
        StringBuilder random;
        String aaa = getMACAddress("eth0");
        String bbb = getMACAddress("wlan0");
        // A null cert throws NullPointerException here, before the else branch can log it.
        if (seed.length()>0) {
            if (isRandomHasSet()) {
                random = new StringBuilder(getStoredRandom());
            } else {
                if (nativeLib.this.getSignature().equals(OLD_SIGNATURE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                            // If the device ID comes back null, the StringBuilder constructor
                            // throws NullPointerException.
                            random = new StringBuilder(telephonyManager.getDeviceId());
                            while(random.length()<24)random.append(" ");
                        } else {
                            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                            random = new StringBuilder(telephonyManager.getDeviceId());
                            while(random.length()<24)random.append(" ");
                        }
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        random = new StringBuilder(telephonyManager.getDeviceId());
                        while(random.length()<24)random.append(" ");
                    }
                } else {
                    // A MAC such as 0A:1B:2C:3D:4E:5F is 17 characters, so the loop below appends
                    // 7 spaces to reach 24. A missing wlan0 address gives an empty string and a
                    // key of 24 spaces.
                    random = new StringBuilder(bbb);
                }
            }
            while (random.length()<24) random.append(" ");
            // A random IV works for decryption because in CBC the IV only affects the first 8-byte
            // block; later blocks decrypt correctly whatever IV is used, so the cert does not need
            // to carry one. nextInt(0xff) yields 0 to 254 per byte.
            Random randomGenerator = new Random();
            final byte iv[] = new byte[8];
            for (int i=0; i<8; i++) {
                iv[i] = (byte) randomGenerator.nextInt(0xff);
            }
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Material is padded to at least 24 characters because DESede takes a 24-byte key;
            // material longer than 24 is not trimmed.
            SecretKeySpec secretKey = new SecretKeySpec(random.toString().getBytes(), "DESede");
            // With NoPadding, the decoded cert must be a whole number of 8-byte blocks, or doFinal
            // throws IllegalBlockSizeException.
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,secretKey, ivSpec);
            String sss = new String(cipher.doFinal(utilsLib.HexStringToByteArray(seed)));
            // The marker search skips the first block, which the random IV garbles. If SIGNATURE
            // starts at index 19, the kept text starts at index 8, just past that block. A missing
            // marker (index -1) or one before index 11 makes substring throw
            // StringIndexOutOfBoundsException.
            int i = sss.indexOf("SIGNATURE");
            sss = sss.substring(i-11);
            setDebugResponsJNI(context,sss);
            return  true;
        } else {
            Log.e("DEBUG", String.format("cert : %s", cert));
            return  false;
        }
    }

    /**
     * Encrypts getDataJNI() with getKeyJNI() through criptoLib under a random IV and returns the
     * ciphertext as upper-level hex text, without the IV. A CBC decryptor using a different IV
     * still recovers all but the first 8-byte block. The JCE decryption that follows reuses the
     * same key and IV, and its result is only logged, and only when isDebugerEnable() is true.
     */
    public String generateDebugCert() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        SecretKeySpec secretKey = new SecretKeySpec(getKeyJNI(), "DESede");

        Random randomGenerator = new Random();
        final byte iv[] = new byte[8];
        for (int i=0; i<8; i++) {
            iv[i] = (byte) randomGenerator.nextInt(0xff);
        }
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        // The output buffer is sized to the data length, so the data must be a whole number of
        // 8-byte blocks for the NoPadding decrypt below to accept it.
        byte[] encUid = new byte[getDataJNI().length];
        des3ede3cbcEncript(iv, getKeyJNI(), getDataJNI(), encUid);
        String encUidStr = utilsLib.ByteArrayToHexString(encUid,0,encUid.length);

        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE,secretKey, ivSpec);
        final byte[] result = cipher.doFinal(encUid);
        final String strResult = new String(result);

        if (isDebugerEnable())
        {
            Log.d(TAG,encUidStr);
            Log.d(TAG,strResult);
        }
        return encUidStr;
    }

    public native void tryCloseLibJNI();

    public native void poweroffAllSamSlotJNI() throws RemoteException;
    public native void samPowerOffJNI(byte slot) throws RemoteException;
    public native boolean samPowerOnJNI(byte slot, int[] atr) throws RemoteException;
    /**
     * The caller allocates response; native code fills it and resultCode in place, as with every
     * array argument in these declarations.
     */
    public native boolean sendContactAPDUJNI(byte slot, byte[] request, int reqlen, byte[] response, int[] resultCode) throws RemoteException;
    public native void ledJNI(byte slot, boolean stat);
    public native boolean readMagStripeJNI(int timeout, String[] outTrack1, String[] outTrack2, String[] outTrack3) throws RemoteException, InterruptedException;
    public native boolean mifareAuthJNI(byte sam_slot, byte block, byte[] key_A_buff, byte key, byte[] key_B_buff, byte cardtype, int[] resultcode) throws RemoteException;
    public native boolean mifareReadBlockJNI(byte block, byte[] buff, int[] resultcode) throws RemoteException;
    public native boolean mifareWriteBlockJNI(byte block, byte[] buff, int[] resultcode) throws RemoteException;
    public native boolean findCardJNI(int waitTime_10ms, byte[] atr, byte[] cardtype, int[] resultcode) throws RemoteException, InterruptedException;
    public native int DecodeErrorCode(byte[] errorbuff, int offset);
    public native void beepJNI();
    public native boolean checkIcCardJNI(byte slot, byte[] ppE, byte[] Vbattery) throws RemoteException, InterruptedException;
    public native String apduSendJNI(byte slot, String req) throws RemoteException, IOException;
    public native String apduClSendJNI(String req) throws RemoteException, IOException;
    public native long crc32(byte bcCountLength, byte[] buffer);
    public native void clDisconnect() throws Exception;
    /**
     * Feature queries answered by native code on every call; Java keeps no cached copy.
     */
    public native boolean isBCAEnabledJNI();
    public native boolean isBNIC2CEnabledJNI();
    public native boolean isBRIEnabledJNI();
    public native boolean isMandiriC2CEnabledJNI();
    public native boolean isMandiriTopOffEnabledJNI();
    public native boolean isMandiriEnabledJNI();
    public native boolean isMDDEnabledJNI();
    public native boolean isNOBUEnabledJNI();
    public native boolean isBNIEnabledJNI();
    public native boolean isICONOXEnabledJNI();
    public native boolean isLoketEnabledJNI();
    public native boolean isDKIEnabledJNI();
    public native boolean isMEGAEnabledJNI();
    public native boolean isDkiTopupApiEnabledJNI();
    public native boolean isMandiriApiEnabledJNI();
    public native boolean isBNIApiEnabledJNI();
    public native boolean isBRIApiEnabledJNI();
    /**
     * Key and data used by generateDebugCert, which fetches each of them again from native code on
     * every use.
     */
    public native byte[] getKeyJNI();
    public native byte[] getDataJNI();
    public native void setIsoDepJNI(Tag iso4Icc);
    public native void clrIsoDepJNI();
    public native String getExpirityDateJNI();
    public native boolean isDebugerEnable();
    public native String readSN();
    /**
     * Called only from the constructors, with the report built by getPhoneStatus as remarks.
     */
    private native void loadLibraryJNI(Context context, int library, String remarks, int compat_flag);
    public native String getSignature();
    /**
     * Called only from activateDebug, with the text cut from the decrypted cert.
     */
    private native void setDebugResponsJNI(Context context, String cert) throws Exception;
    /**
     * Each has...Cfg query pairs with a get...Cfg call that writes into the caller's result array.
     */
    public native boolean hasBNICfgJNI();
    public native void getBNICfgJNI(String[] result);
    public native boolean hasMandiriCfgJNI();
    public native void getMandiriCfgJNI(String[] result);
    public native boolean hasBCACfgJNI();
    public native void getBCACfgJNI(String[] result);
    public native boolean hasDKICfgJNI();
    public native void getDKICfgJNI(String[] result);
    public native boolean hasBRICfgJNI();
    public native void getBRICfgJNI(String[] result);
    public native byte[] extendedIterate(byte[] data);
    /**
     * A stored random takes precedence over telephony data: getPhoneStatus reports it as the
     * device ID, and activateDebug uses it as key material.
     */
    public native void setRandom(String seed);
    private native String getStoredRandom();
    private native boolean isRandomHasSet();
    public native byte[] extendedBCAtopup_1(String amount, String stan, String refNum, String custId, int type);
    public native byte[] extendedBCAtopup_2(String response);
    public native byte[] extendedBCAcardInfo(String expired);
    public native byte[] extendedBCAbalance();
    public native byte[] extendedBCAisMyCard();
    public native boolean extendedBCAlibVer(String[] result);
    public native boolean extendedBCAsession_1(String bic, String companyCode, String[] result, int[] resultcode);
    public native boolean extendedBCAsession_2(String settings, int[] resultcode);
    public native boolean extendedBCAlastreport(String[] result, int[] resultcode);
    public native boolean extendedBCAreversal(String stan, String[] result, int[] resultcode);
    public native String extendedBCAgetConfig();
    public native boolean extendedBCAsetConfig(String settings, String version);

    /**
     * storageReadInfo reports storage geometry through arrays, and the other storage calls address
     * blocks by index, reading into or writing from caller arrays.
     */
    public native boolean storageExists();
    public native boolean storageReadInfo(int[] maxBlock, int[] blockSize, int[] blockCount);
    public native boolean storageReadBlockInfo(int blockIndex, int[] blockSize, int[] blockFilled);
    public native boolean storageWriteBlock(int blockIndex, byte[] data);
    public native boolean storageReadBlock(int blockIndex, byte[] data);
    public native boolean storageEraseBlock(int blockIndex);

    /**
     * Builds the report passed to loadLibraryJNI: 16 spaces, a newline, the native signature, then
     * one "label = value" line per field, padded with spaces to a multiple of 8 characters. Fields
     * it cannot read stay empty strings, and null values from TelephonyManager are appended as the
     * text null.
     */
    private String getPhoneStatus(Context context) {
        String aaa = getMACAddress("eth0");
        String bbb = getMACAddress("wlan0");
        boolean isRandomUsed = isRandomHasSet();
        String deviceId = "";
        String softwareVersion = "";
        String line1Number = "";
        String networkCountryIso = "";
        String networkOperator = "";
        String networkOperatorName = "";
        String networkType = "";
        String phoneType = "";
        String simCountryIso = "";
        String simOperator = "";
        String simOperatorName = "";
        String simSerialNumber = "";
        String simState = "";
        String subscriberId = "";
        String voiceMailNumber = "";

        // With a stored random, only the device ID line is filled and every other telephony field
        // stays empty.
        if (isRandomUsed) {
            deviceId = getStoredRandom();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The permission request is asynchronous, so the check right after it sees the
                // state from before the user answers. A first run without permission therefore
                // leaves the telephony fields empty.
                if (context instanceof Activity) ActivityCompat.requestPermissions((Activity) context, new String[]{"android.permission.READ_PHONE_STATE"}, 1);
                if(context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    @SuppressLint("MissingPermission") TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        deviceId = telephonyManager.getDeviceId();
                        softwareVersion = telephonyManager.getDeviceSoftwareVersion();
                        line1Number = telephonyManager.getLine1Number();
                        networkCountryIso = telephonyManager.getNetworkCountryIso();
                        networkOperator = telephonyManager.getNetworkOperator();
                        networkOperatorName = telephonyManager.getNetworkOperatorName();
                        networkType = String.valueOf(telephonyManager.getNetworkType());
                        phoneType = String.valueOf(telephonyManager.getPhoneType());
                        simCountryIso = telephonyManager.getSimCountryIso();
                        simOperator = telephonyManager.getSimOperator();
                        simOperatorName = telephonyManager.getSimOperatorName();
                        simSerialNumber = telephonyManager.getSimSerialNumber();
                        simState = String.valueOf(telephonyManager.getSimState());
                        subscriberId = telephonyManager.getSubscriberId();
                        voiceMailNumber = telephonyManager.getVoiceMailNumber();
                    }
                }
            } else  {
                // Below API 23 the permission is granted at install time, so the values are read
                // without a runtime check.
                @SuppressLint("MissingPermission") TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                    softwareVersion = telephonyManager.getDeviceSoftwareVersion();
                    line1Number = telephonyManager.getLine1Number();
                    networkCountryIso = telephonyManager.getNetworkCountryIso();
                    networkOperator = telephonyManager.getNetworkOperator();
                    networkOperatorName = telephonyManager.getNetworkOperatorName();
                    networkType = String.valueOf(telephonyManager.getNetworkType());
                    phoneType = String.valueOf(telephonyManager.getPhoneType());
                    simCountryIso = telephonyManager.getSimCountryIso();
                    simOperator = telephonyManager.getSimOperator();
                    simOperatorName = telephonyManager.getSimOperatorName();
                    simSerialNumber = telephonyManager.getSimSerialNumber();
                    simState = String.valueOf(telephonyManager.getSimState());
                    subscriberId = telephonyManager.getSubscriberId();
                    voiceMailNumber = telephonyManager.getVoiceMailNumber();
                }
            }
        }

        StringBuilder builder = new StringBuilder();
        while(builder.length() < 16) builder.append(" ");
        builder.append("\n");
        builder.append(getSignature());
        builder.append("\n");
        builder.append("Mac (Wifi) = ");
        builder.append(bbb);
        builder.append("\n");
        builder.append("Mac (lan) = ");
        builder.append(aaa);
        builder.append("\n");
        builder.append("DeviceId(IMEI) = ");
        builder.append(deviceId);
        builder.append("\n");
        builder.append("DeviceSoftwareVersion = ");
        builder.append(softwareVersion);
        builder.append("\n");
        builder.append("Line1Number = ");
        builder.append(line1Number);
        builder.append("\n");
        builder.append("NetworkCountryIso = ");
        builder.append(networkCountryIso);
        builder.append("\n");
        builder.append("NetworkOperator = ");
        builder.append(networkOperator);
        builder.append("\n");
        builder.append("NetworkOperatorName = ");
        builder.append(networkOperatorName);
        builder.append("\n");
        builder.append("NetworkType = ");
        builder.append(networkType);
        builder.append("\n");
        builder.append("honeType = ");
        builder.append(phoneType);
        builder.append("\n");
        builder.append("SimCountryIso = ");
        builder.append(simCountryIso);
        builder.append("\n");
        builder.append("SimOperator = ");
        builder.append(simOperator);
        builder.append("\n");
        builder.append("SimOperatorName = ");
        builder.append(simOperatorName);
        builder.append("\n");
        builder.append("SimSerialNumber = ");
        builder.append(simSerialNumber);
        builder.append("\n");
        builder.append("SimState = ");
        builder.append(simState);
        builder.append("\n");
        builder.append("SubscriberId(IMSI) = ");
        builder.append(subscriberId);
        builder.append("\n");
        builder.append("VoiceMailNumber = ");
        builder.append(voiceMailNumber);
        builder.append("\n");
        builder.append("MODEL = ");
        builder.append(Build.MODEL);
        builder.append("\n");
        builder.append("FINGERPRINT = ");
        builder.append(Build.FINGERPRINT);
        builder.append("\n");
        builder.append("MANUFACTURER = ");
        builder.append(Build.MANUFACTURER);
        builder.append("\n");
        builder.append("BRAND = ");
        builder.append(Build.BRAND);
        builder.append("\n");
        while (builder.length() % 8 != 0) builder.append(" ");
        return builder.toString();
    }

    /**
     * The argument order here is iv, key, source, while criptoLib takes source, key, iv. A new
     * criptoLib is created on every call.
     */
    public void des3ede3cbcEncript(final byte[] iv, final byte[] key, final byte[] source, byte[] encrypted) {
        criptoLib libCripto =  new criptoLib();
        libCripto.des3ede3cbcEncript(source, key, iv, encrypted);
    }

    /**
     * Mirrors des3ede3cbcEncript with the same argument reordering and one new criptoLib per call.
     */
    public void des3ede3cbcDecript(final byte[] iv, final byte[] key, final byte[] source, byte[] decrypted) {
        criptoLib libCripto =  new criptoLib();
        libCripto.des3ede3cbcDecript(source, key, iv, decrypted);
    }

    /**
     * Returns the MAC of the first interface whose name matches ignoring case, as upper-case hex
     * pairs joined by colons; for example, bytes 0A 1B give 0A:1B. Returns an empty string when no
     * interface matches, when the match has no hardware address, or when any exception occurs. A
     * null name matches the first interface listed.
     */
    private String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                // Drops the trailing colon left by the format loop.
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ignored) { } // exceptions are ignored
        return "";
    }
}
