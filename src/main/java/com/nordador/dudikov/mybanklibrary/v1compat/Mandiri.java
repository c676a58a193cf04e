/*
 * Wraps mandiriLib with nativeLib, converting each boolean library result into 0 for success or -1
 * for failure. The constructor opens nativeLib with mode 2 and selects slot 0; sam_activated and
 * sam_login forward initialization and login, the latter with PIN, MID and TID decoded from a
 * BankConfig. Card, balance, report and deduct calls pass the shared error_rst array, whose first
 * element get_last_error returns. Hex string results are decoded into caller buffers, which must
 * fit the decoded length. Most methods let exceptions propagate, but sam_activated catches all
 * exceptions and sam_login catches RemoteException, and both return -1 instead.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import android.content.Context;
import android.nfc.tech.IsoDep;
import android.os.RemoteException;

import com.nordador.dudikov.mybanklibrary.mandiriLib;
import com.nordador.dudikov.mybanklibrary.nativeLib;
import com.nordador.organicdrv.utilsLib;

public class Mandiri {
	private final static String TAG = "MANDIRI-COMPAT";
	
	private nativeLib nativeLibrary;
	private mandiriLib mandiriLibrary;
	private int timeoutMs;
	
	public Mandiri(Context context) throws Exception {
		nativeLibrary = new nativeLib(context,2);
		mandiriLibrary = new mandiriLib();
		mandiriLibrary.mandiriSetSamSlot(0);		
	}
	
	public int get_last_error(){
		return MandiriLastErrorJNI();
	}

	public boolean IsEnableEnggine(){
		return mandiriLibrary.mandiriEnable();
	}

	public void enable_enggine(int timeout){
		timeoutMs = timeout*1000;
	}
	
	/**
	 * The flag is forwarded as the status argument of mandriSamInit unchanged.
	 */
	public int sam_activated(boolean test_activated){
		int ret;
		try {
			if (MandiriInitJNI(test_activated))
				ret = 0;
			else
				ret = -1;
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;		
	}
	
	public int sam_login(BankConfig mandiri_config){
		int ret;
		try {
			// Each BankConfig value is hex-decoded at this call, so the config strings must be
			// hex.
			if(MandiriLoginJNI(mandiri_config.getPINbyte(), 
					mandiri_config.getMIDbyte(), 
					mandiri_config.getTIDbyte()))
				ret = 0;
			else ret = -1;
		} catch (RemoteException e) {
			ret = -1;
			e.printStackTrace();
		}		
		return ret;
	}
	
	public int is_mycard(byte[] banner_info)throws Exception{
		int ret;
		byte[] uid = new byte[32];
		byte[] uid_len = new byte[1];
		int[] card_type = new int[1];

		// The search result only gates the check; the UID and card type are dropped, and a
		// RemoteException during the check becomes -1.
		if (nativeLibrary.findCardJNI(timeoutMs, uid, uid_len, card_type))
			try {
				if(MandiriIsMyCard(banner_info)){
					ret = 0;
				}else
					ret = -1;
			} catch (RemoteException e) {
				ret = -1;
				e.printStackTrace();
			}
		else
			ret = -1;
		
		return ret;
	}
	
	public int is_mycard_mime()throws Exception{
		int ret;
		if (mandiriLibrary.mandiriIsMyCardMimeJNI(error_rst))
			ret = 0;
		else
			ret = -1;		
		return ret;
	}
	
	public int mime_write(byte[] pin)throws Exception{
		int ret;
		if(mandiriLibrary.mandiriWriteMimeJNI(pin, error_rst))
			ret = 0;
		else
			ret = -1;
		return ret;		
	}	
	
	public int mime_read(byte access_mode, byte[] result)throws Exception{
		int ret;
		if (mandiriLibrary.mandiriReadMimeJNI(result, error_rst))
			ret = 0;
		else
			ret = -1;		
		return ret;		
	}
	
	public int iso_is_mycard(IsoDep mTicket, byte[] banner_info)throws Exception{
		int ret;
		nativeLibrary.setIsoDepJNI(mTicket.getTag());
		
		String[] d =new String[1];
		String[] u = new String[1];
		byte[] tmp;
		
		// The card number string in u is discarded; only the banner string d is decoded into
		// banner_info.
		if (mandiriLibrary.mandiriIsMyCardJNI(u,d, error_rst)){
			tmp = utilsLib.HexStringToByteArray(d[0]);
			System.arraycopy(tmp, 0, banner_info, 0, tmp.length);
			ret=0;
		}else ret=-1;	
	
		return ret;
	}
	
	private int get_fast_balance(int[] balance)throws Exception{
		int ret;
		if (mandiriLibrary.mandiriGetFastBalanceJNI(balance, error_rst))
			ret = 0;
		else
			ret = -1;		
		return ret;				
	}
	
	public int is_mydeposit(byte[] banner_info)throws Exception{
		int ret;
		
		String[] d =new String[1];
		String[] kaid = new String[1];
		String[] crd_counter = new String[1];
		byte[] tmp;
		
		// Copies the kaid value, not d, into banner_info; d and crd_counter are dropped, and this
		// call does not update error_rst.
		if (mandiriLibrary.mandiriTopupC2CKAisMyCardJNI(d, kaid, crd_counter)){
			tmp = utilsLib.HexStringToByteArray(kaid[0]);
			System.arraycopy(tmp, 0, banner_info, 0, tmp.length);
			ret=0;
		}else ret=-1;	
		
		return ret;		
		
	}
	
	public int get_deposit_fast_balance(int[] balance)throws Exception{
		int ret;
		
		if (mandiriLibrary.mandiriTopupC2CKABalanceJNI(balance, error_rst))
			ret=0;
		else ret=-1;
		
		return ret;
	}
	
	public int balance(String account, int[] balance, byte[] banner_info)throws Exception{
		int ret;
		String[] d =new String[1];
		String[] u = new String[1];
		byte[] tmp;
		
		// Identifies the card and fills banner_info first; if that fails the balance is never
		// queried and balance is left untouched.
		if (mandiriLibrary.mandiriIsMyCardJNI(u,d, error_rst)){
			tmp = utilsLib.HexStringToByteArray(d[0]);
			System.arraycopy(tmp, 0, banner_info, 0, tmp.length);
			if (mandiriLibrary.mandiriGetBalanceJNI(account, balance, error_rst))
				ret=0;
			else
				ret=-1;
		}else ret=-1;
		
		return ret;
	}
	
	public int iso_balance(IsoDep mTicket, int[] balance)throws Exception{
		int ret;
		
		// Binds this tag before the fast-balance read, so the read targets it.
		nativeLibrary.setIsoDepJNI(mTicket.getTag());
		
		if(mandiriLibrary.mandiriGetFastBalanceJNI(balance, error_rst)) {
			ret = 0;
		}else
			ret = -1;	
		
		return ret;
	}

	public int get_report(byte[] report, int[] report_length)throws Exception{
		int ret;
		String[] report_str = new String[1];
		int[] report_len = new int[1];
		byte[] tmp;
		
		if(mandiriLibrary.mandiriGetReportJNI(report_str, report_len, error_rst)){
			ret = 0;
			tmp = utilsLib.HexStringToByteArray(report_str[0]);
			System.arraycopy(tmp, 0, report, 0, tmp.length);
			// The length is taken from the decoded bytes; the report_len value from the library is
			// not used.
			report_length[0] = tmp.length;
		}else
			ret = -1;
		
		return ret;
	}
	
	public int deduct(byte[] input_data, int data_len, String input_data_reference, boolean[] previus_errorback, byte[] result, int[] result_lenght, byte purse)throws Exception{
		int ret;
		String[] res = new String[1];
		byte[] tmp;
		
		// result_lenght is handed straight to the library, while result is filled from the decoded
		// response only on success.
		if(mandiriLibrary.mandiriDeductJNI(purse, input_data_reference, data_len, result_lenght, res, error_rst)){
			ret = 0;
			tmp = utilsLib.HexStringToByteArray(res[0]);
			System.arraycopy(tmp, 0, result, 0, tmp.length);
		}else
			ret = -1;
	
		return ret;	
	}
		
	/**
	 * Starts at -1 and is shared, so each call that receives it replaces the previous status.
	 */
	private int[] error_rst={-1};
	
	private boolean MandiriInitJNI(boolean status) throws RemoteException{
		return mandiriLibrary.mandiriSamInit(status, error_rst);
	}
	
	private boolean MandiriLoginJNI(byte[] PIN, byte[] MID, byte[] TID) throws RemoteException{
		return mandiriLibrary.mandiriLogin(PIN, MID, TID, error_rst);
	}
	
	private boolean MandiriIsMyCard(byte[] data) throws Exception{
		boolean ret=true;
		String[] d =new String[1];
		String[] u = new String[1];
		byte[] tmp;
		
		if (mandiriLibrary.mandiriIsMyCardJNI(u,d, error_rst)){
			tmp = utilsLib.HexStringToByteArray(d[0]);
			System.arraycopy(tmp, 0, data, 0, tmp.length);
		}else ret=false;
		
		return ret;
	}
	
	private int MandiriLastErrorJNI(){
		return error_rst[0];
	}
	
}
