/*
 * Offers an older call interface on top of readerLib. Each constructor builds a readerLib through
 * LoadDriverJNI, the beep and card check forward to it, and the hex helpers forward to utilsLib.
 * msTimeout, set in seconds by enable_enggine or in milliseconds by SetmSTimeoutJNI, bounds the
 * card search in MandiriIsMyCard. That method keeps the reader status in error_rst for
 * MandiriLastErrorJNI. The BNI, top-up and SAM entry points keep their signatures but only return
 * false.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import android.content.Context;
import android.os.RemoteException;

import com.nordador.dudikov.mybanklibrary.readerLib;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;

@SuppressWarnings("ALL")
public class AllBankLibrary{
    private Context myContext = null;
    /**
     * Status of the last card detection that reached the reader; it stays 0 until MandiriIsMyCard
     * finds a card.
     */
    private int error_rst = 0;
    /**
     * Card-search timeout in milliseconds, 5000 until changed.
     */
    private int msTimeout = 5000;
    private readerLib readerLibrary;

    public AllBankLibrary(Context curContext,int mode) throws RemoteException{
        myContext = curContext;
        // A driver load failure is printed and thrown on as a RemoteException.
        try{
            LoadDriverJNI(myContext, mode);
        }
        catch(Exception ex){
            ex.printStackTrace();
            throw new RemoteException(String.valueOf(ex));
        }
    }
    /**
     * Same as the other constructor, with mode 2.
     */
    public AllBankLibrary(Context curContext) throws RemoteException{
        myContext = curContext;
        try{
            LoadDriverJNI(myContext, 2);
        }
        catch(Exception ex){
            ex.printStackTrace();
            throw new RemoteException(String.valueOf(ex));
        }
    }

    public void enable_enggine(String config, int timeoutSecs) throws Exception{
        // The timeout arrives in seconds and is stored in milliseconds, e.g. 10 becomes 10000; the
        // config string then goes to readerLib.activateDebug.
        msTimeout = timeoutSecs*1000;
        readerLibrary.activateDebug(myContext, config);
    }

    public String bytesToHexString(byte[] input, int length){
        // Converts only the first length bytes of input, starting at offset 0.
        return utilsLib.ByteArrayToHexString(input, 0, length);
    }

    public byte[] HexStringTobytes(String input){
        return utilsLib.HexStringToByteArray(input);
    }

    private void LoadDriverJNI(Context curContext,int mode) throws Exception{
        // Called only from the constructors. A readerLib failure ends construction, so every
        // constructed object has a reader.
        readerLibrary = new readerLib(curContext, true, mode);
    }

    public void BeepJNI() throws RemoteException{
        readerLibrary.beep();
    }

    public void SetmSTimeoutJNI(int timeout) {
        // Takes milliseconds directly, unlike enable_enggine.
        msTimeout=timeout;
    }

    public boolean MandiriEnableJNI(byte[] output) {
        // The answer comes only from readerLib.mandiriEnabled(); the output array is left as it
        // was.
        return readerLibrary.mandiriEnabled();
    }

    public boolean MandiriIsMyCard(byte[] cardSerialNum) throws Exception {
        boolean returnValue = false;
        int _mandiriLastError[] = new int[1];
        String mandiriResponse[] = new String[1];
        byte[] _tagInfo = new byte[32];
        byte[] _tagType = new byte[1];
        int[] _tagInfoLen = new int[1];
        // Waits up to msTimeout for a card; if none is found, false is returned and error_rst
        // keeps its earlier value.
        if (readerLibrary.findCard(msTimeout, _tagInfo, _tagType, _tagInfoLen)) {
            returnValue=readerLibrary.readerDetectCard(OrganicDriver.CARDTYPE_JAVA, _mandiriLastError, mandiriResponse);
            error_rst = _mandiriLastError[0];
            // Success needs both a true result and status 0x30. Any other pair turns the result
            // into false, while error_rst still records the status.
            if(returnValue && _mandiriLastError[0]==0x30) {
                byte[] dataBin = utilsLib.HexStringToByteArray(mandiriResponse[0]);
                // The response hex is converted and copied to the caller, whose array must hold
                // all of it or arraycopy throws.
                System.arraycopy(dataBin, 0, cardSerialNum, 0, dataBin.length);
            } else
                returnValue=false;
        }
        return returnValue;
    }

    public int MandiriLastErrorJNI() {
        return error_rst;
    }

    /**
     * From here to the end of the class, each method returns false without using its arguments or
     * the reader.
     */
    public boolean BNIEnableJNI(byte[] output) {
        return false;
    }

    public boolean BNITopUpInitJNI(byte[] input1, byte[] input2, byte[] output) throws RemoteException {
        return false;
    }

    public boolean MandiriKaTopupAvtivateG3(byte[] output,byte[] output1) throws RemoteException {
        return false;
    }

    public boolean MandiriTopUpCorrectionG3JNI(byte[] PIN, byte[] CSN, byte[] output)
            throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpGenerateRqG1(byte[] MID, int[] retError)
            throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpInitG1JNI(byte[] TID, byte[] MID, byte[] PIN, byte[] output)
            throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpInitG2JNI(byte[] MID, byte[] output)
            throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpInitG3JNI() throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpKaInfoG1(MandiriKaInfo[] ka_infomation)
            throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpKreditG1JNI(int amount, byte[] cardSerialNum, byte[] output)
            throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpKreditG2JNI(int amount, byte[] CSN, byte[] SN,
                                           byte[] output1, byte[] output2) throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpKreditG3JNI(int amount, byte[] CSN, byte[] SN, byte[] mrchInfo,
                                           byte[] INfo, byte[] output1, byte[] outputt2) throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpLoginG3JNI(byte[] instLogin,byte[] reffLogin,byte[] merchantData,byte[] output) throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpMutualAuthG1JNI(byte[] output) throws RemoteException {
        return false;
    }


    public boolean MandiriTopUpUpdateRspG1(byte[] PIN, int statusCode) throws RemoteException {
        return false;
    }


    public boolean samGetFeeUpdate(String param1, byte[] param3, int[] param4) throws RemoteException {
        return false;
    }


    public boolean samGetFeeUpdateOld(byte[] param2, int[] param3) throws RemoteException {
        return false;
    }


    public boolean samNewAppletForceSettlement(byte[] parameter_identation) throws RemoteException {
        return false;
    }


    public boolean samOldAppletForceSettlement(byte[] param1) throws RemoteException {
        return false;
    }


    public boolean samSetFeeUpdate(byte[] param1, int[] param2) throws RemoteException {
        return false;
    }


    public boolean samSetFeeUpdateOld(byte[] param1) throws RemoteException {
        return false;
    }
}
