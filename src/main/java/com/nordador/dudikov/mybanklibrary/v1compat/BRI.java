/*
 * Wraps the briLib library and the nativeLib reader driver behind int methods that return 0 on
 * success and -1 on failure, plus boolean helpers that do the work. The constructor opens
 * nativeLib with mode 2 and selects slot 0 through briSetSamSlot, and enable_enggine sets the
 * card-search timeout that is_mycard uses. Most library calls receive the shared error_rst array,
 * so get_last_error reports the status left by the latest such call. Hex strings returned by the
 * library are decoded into caller-supplied byte buffers, which must be large enough for the
 * decoded data.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.nordador.dudikov.mybanklibrary.briLib;
import com.nordador.dudikov.mybanklibrary.nativeLib;
import com.nordador.organicdrv.utilsLib;

public class BRI {
	private static final String TAG = "BRI-COMPAT";
	
	private Context myContext;
	private nativeLib nativeLibrary;
	private briLib briLibrary;
	/**
	 * Stays 0 until enable_enggine is called, so is_mycard searches with a 0 ms timeout before
	 * then.
	 */
	private int timeoutMs;
	
	public BRI(Context context) throws Exception {
		myContext = context;
		
		nativeLibrary = new nativeLib(myContext,2);
		briLibrary = new briLib();
		briLibrary.briSetSamSlot(0);
	}
	
	/**
	 * Converts seconds to milliseconds: 5 gives 5000; inputs above about 2,147,483 seconds
	 * overflow int.
	 */
	public void enable_enggine(int timeout){
		timeoutMs = timeout*1000;
	}
	
	/**
	 * The banner string the library writes into d is discarded; only the yes/no result is
	 * returned.
	 */
	public int iso_is_mycard(IsoDep mTicket)throws Exception{
		int ret;
		String[] d = new String[1];

		// Binds the given tag first, so the check that follows runs against this card rather than
		// one found by findCardJNI.
		nativeLibrary.setIsoDepJNI(mTicket.getTag());
		if (briLibrary.briIsMyCardJNI(d))
			ret = 0;
		else
			ret = -1;
		
		return ret;
	}
	
	public int is_mycard(byte[] banner_info)throws Exception{
		int ret;

		byte[] uid = new byte[32];
		byte[] uid_len = new byte[1];
		int[] card_type = new int[1];

		// The UID, its length and the card type found here are not used; the search only gates the
		// card check.
		if (nativeLibrary.findCardJNI(timeoutMs, uid, uid_len, card_type))
			if(BRIIsMyCard(banner_info)){
				ret = 0;
			}else
				ret = -1;
		else
			ret = -1;
		
		return ret;
	}
	
	public int sam_activated(){
		int ret;
		try {
			if(BRISamActivate())
				ret = 0;
			else
				ret = -1;
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}
	
	public int card_auth(){
		int ret;
		try {
			// Always requests full authentication, so the algo value 0x1 is ignored by
			// BriAuthCard.
			if(BriAuthCard(true,(byte)0x1))
				ret = 0;
			else
				ret = -1;
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	public int balance(int[] balance){
		int ret;
		try {
			if(BriGetBalance(balance))
				ret = 0;
			else
				ret = -1;
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}
	
	public int deduct(int amount, String ProductCode, byte[] username, int[] balance, byte verbose,byte[] keyA,byte[] keyB, byte[] reply, int[] reply_len, int[] logid){
		int ret;
		try {
			if(BriDebit(amount,ProductCode,username,balance,verbose,keyA,keyB,reply,reply_len,logid)){
				ret = 0;
			}else ret = -1;
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}
	
	public int mime_read(byte blok, byte position, byte length, byte[] data) throws Exception{
		int ret;
		if (ReadMime(blok, position, length, data))
			ret = 0;
		else
			ret = -1;
		return ret;
	}
	
	public int mime_write(byte blok, byte position, byte length, byte[] data) throws Exception{
		int ret;
		if (WiteMime(blok, position, length, data))
			ret = 0;
		else
			ret = -1;
		return ret;
	}
	
	public int get_last_error(){
		int ret;
		ret = BRIGetLastError();
		return ret;
	}
	
	/**
	 * Holds -1 until a library call that receives error_rst writes to it; the card checks do not
	 * pass it, so they leave the previous value in place.
	 */
	public int BRIGetLastError(){
		return error_rst[0];
		
	}
	
	public boolean IsEnableEnggine(){
		return briLibrary.briEnable();
	}
	
	/**
	 * One array shared by every call, so a status is overwritten by the next call that receives
	 * it.
	 */
	private int[] error_rst={-1};
	
	public boolean BRISamActivate() throws Exception{
		boolean ret;
		// Aliases error_rst rather than copying it, so the activation status lands in the shared
		// field.
		int[] r_stat = error_rst;
		ret = briLibrary.briSamActivateJNI(r_stat);
		return ret;
	}
	
	private boolean BRIIsMyCard(byte[] banner_info) throws Exception{
		boolean ret =true;
		String[] d =new String[1];
		byte[] tmp;
		
		// banner_info is overwritten only on success and must hold at least the decoded byte
		// count.
		if (briLibrary.briIsMyCardJNI(d)){
			tmp = utilsLib.HexStringToByteArray(d[0]);
			System.arraycopy(tmp, 0, banner_info, 0, tmp.length);
		}else
			ret=false;
		
		return ret;
	}
	
	public boolean BriAuthCard(boolean full, byte algo) throws Exception{
		boolean ret;
		
		// full selects briCardAuthJNI and ignores algo; false selects the MIME variant with algo.
		if (full)
			ret = briLibrary.briCardAuthJNI(error_rst);
		else
			ret = briLibrary.briCardAuthMimeJNI(algo, error_rst);
		
		return ret;
	}
	
	public boolean BriGetBalance(int[] balance) throws Exception{
		boolean ret;
		
		ret = briLibrary.briGetBalanceJNI(balance, error_rst);
		
		return ret;
	}
	
	public boolean BriDebit(int amount, String ProductCode, byte[] username, int[] balance, byte verbose,byte[] keyA,byte[] keyB, byte[] reply, int[] reply_len, int[] logid) throws Exception{
		boolean ret=true;
		
		String[] resp_data_s = new String[1];
		byte[] resp_data;
		
		// The balance is read here as an input to the deduct configuration, not written back by
		// this method.
		int bln = balance[0];
		
		// Configuration is reset on every debit, so keys, username and balance always come from
		// the current call.
		briLibrary.briDeductSetConfigJNI(keyA, keyB, username, verbose, bln);
		if (briLibrary.briClDebitJNI(ProductCode, amount, logid, resp_data_s,error_rst)){
			resp_data = utilsLib.HexStringToByteArray(resp_data_s[0]);
			// reply_len and reply change only on success; on failure they keep what the caller had
			// in them.
			reply_len[0] = resp_data.length;
			System.arraycopy(resp_data, 0, reply, 0, resp_data.length);
		}else{
			ret=false;
		}
		
		return ret;
	}
	
	public boolean ReadMime(byte number, byte offset, byte length, byte[] result) throws Exception{
		boolean ret=true;
		// A temporary buffer keeps result untouched on failure; a length above 127 is negative as
		// a byte, so the array allocation throws.
		byte[] data = new byte[length];
		
		if (briLibrary.briReadMimeJNI(number, offset, data, error_rst))
			System.arraycopy(data, 0, result, 0, length);
		else
			ret=false;
		
		return ret;
	}
	
	public boolean WiteMime(byte number, byte offset, byte length, byte[] data) throws Exception{
		boolean ret=true;
		byte[] data_w = new byte[length];
		// Copies exactly length bytes, so the library gets that many even when data is longer;
		// shorter data throws.
		System.arraycopy(data, 0, data_w, 0, length);
		ret = briLibrary.briWriteMimeJNI(number, offset, data_w, error_rst);
		return ret;
	}
}
