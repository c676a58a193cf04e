/*
 * Wraps iconoxLib with nativeLib in the same style as BRI, returning 0 on success and -1 on
 * failure. The constructor opens nativeLib with mode 2 and selects slot 0, enable_enggine sets the
 * search timeout, is_mycard finds a card and then copies its decoded banner bytes and serial
 * length out, and deduct returns the decoded response and its length. Only the debit call receives
 * error_rst, so get_last_error shows -1 or the status of the latest deduct. Exceptions propagate
 * to the caller.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import android.content.Context;

import com.nordador.dudikov.mybanklibrary.iconoxLib;
import com.nordador.dudikov.mybanklibrary.nativeLib;
import com.nordador.organicdrv.utilsLib;

public class ICONOX {
	private static final String TAG = "ICONOX-COMPAT";

	private iconoxLib iconoxLibrary;
	private nativeLib nativeLibrary;
	private int timeoutMs;
	
	public ICONOX(Context context) throws Exception{
		nativeLibrary = new nativeLib(context,2);
		iconoxLibrary = new iconoxLib();
		iconoxLibrary.iconoxSetSamSlot(0);
	}
	
	public int get_last_error(){
		int ret;
		ret = GetLastError();
		return ret;
	}
	
	public void enable_enggine(int timeout){
		timeoutMs = timeout * 1000;
	}
	
	public int is_mycard(byte[] banner_info, int[] ic_serial_len)throws Exception{
		int ret;

		byte[] uid = new byte[32];
		byte[] uid_len = new byte[1];
		int[] card_type = new int[1];

		// The found UID and card type are discarded; the search only gates the card check.
		if (nativeLibrary.findCardJNI(timeoutMs, uid, uid_len, card_type))
			if(IconoxIsMyCard(banner_info,ic_serial_len)){
				ret = 0;
			}else
				ret = -1;
		else
			ret = -1;
		
		return ret;
	}
	
	public int deduct(int amount, String reference, byte[] data, int[] output_len)throws Exception{
		int ret;
		if(IconoxDebit(amount,reference,data,output_len)){
			ret = 0;
		}else
			ret = -1;
		return ret;
	}
	
	public boolean IsEnableEnggine(){
		return iconoxLibrary.iconoxEnable();
	}
	
	private int[] error_rst={-1};
	
	private int GetLastError(){
		return error_rst[0];
	}
	
	private boolean IconoxIsMyCard(byte[] banner_info, int[] ic_serial_len) throws Exception{
		String[] d =new String[1];		
		byte[] tmp;
		boolean ret=true;
		// ic_serial_len is written directly by the library, and banner_info is filled only when
		// the check succeeds.
		ret = iconoxLibrary.iconoxIsMyCardJNI(d, ic_serial_len);
		if (ret){
			tmp = utilsLib.HexStringToByteArray(d[0]);
			System.arraycopy(tmp, 0, banner_info, 0, tmp.length);
		}
		return ret;
	}
	
	private boolean IconoxDebit(int amount, String referance, byte[] output_data, int[] output_len) throws Exception{
		boolean ret;
		// The log id returned by the library is kept only locally and not passed back.
		int logid[] = new int[1];
		byte[] tmp;
		String[] d =new String[1];

		ret = iconoxLibrary.iconoxDeductJNI(referance,amount,logid,d,error_rst);
		if (ret) {
			tmp = utilsLib.HexStringToByteArray(d[0]);
			System.arraycopy(tmp, 0, output_data, 0, tmp.length);
			// output_len is set only on success, to the decoded length rather than the hex string
			// length.
			output_len[0]=tmp.length;
		}
		return ret;
	}
}
