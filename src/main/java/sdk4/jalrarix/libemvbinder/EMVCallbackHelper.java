/*
 * Parses the payload of the AID list callback into candidate AID strings and builds the payload
 * for the amount callback. Both parsers turn the bytes into a hex string, read one-byte header
 * fields from its front, split the rest on the hex text "000A" and decode each piece back to a
 * string. The Ex variant also returns the first two header bytes in a bean. getCallbackAmountData
 * writes both amounts at one shared width and uses long2BytesForTotal5Bytes for the wide case.
 */
package sdk4.jalrarix.libemvbinder;

import android.util.Log;

import sdk4.jalrarix.libemvbinder.utils.ByteUtil;
import sdk4.jalrarix.libemvbinder.utils.MoneyUtil;

/**
 * EMV回调函数操作辅助类
 */
public class EMVCallbackHelper {

	private static final String TAG = "sdk4.emv.EMVCallbackHelper";

	/**
	 * Returned by getAidCandidateListEx, with payload byte 0 as the timeout, byte 1 as the try
	 * count, and the decoded AID strings.
	 */
	public static class callbackAIDListBean {
		private int timeout = 0;
		private int TryCnt = 0;
		private String[] aidStrArray = null;
		public int getTimeout() {
			return timeout;
		}
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		public int getTryCnt() {
			return TryCnt;
		}
		public void setTryCnt(int tryCnt) {
			TryCnt = tryCnt;
		}
		public String[] getAidStrArray() {
			return aidStrArray;
		}
		public void setAidStrArray(String[] aidStrArray) {
			this.aidStrArray = aidStrArray;
		}
	}

	/**
	 * 获取AID列表回调解析函数
	 * @param callbackData AID回调函数数据data
	 * @return AID列表
	 */
	public static String[] getAidCandidateList(byte[] callbackData){

        // Null, empty or shorter-than-6-byte data gives null rather than an exception.
        if (( callbackData == null) || (callbackData.length == 0 )){
            Log.e(TAG,"callbackData not valid");
            return null;
        }
		if (callbackData.length < 6) {
			Log.e(TAG, "callbackData.length < offset");
			return null;
		}

		// Offsets count hex characters, two per byte, so the 4 skipped here are bytes 0 and 1, and
		// the count is byte 2.
		String hexStr = ByteUtil.bytes2HexString(callbackData);
		int offset = 0;

		// 跳过超时时间和重试次数
		offset += 4;

		String StrAidCandidateNum = hexStr.substring(offset, offset + 2);
		offset += 2;
		// The count byte's hex digits are parsed as hexadecimal. 0x03 gives 3, 0x12 gives 18.
		int aidCandidateNum = Integer.parseInt(StrAidCandidateNum, 16);
		Log.d(TAG, "(getAidCandidateList)aidCandidateNum= " + aidCandidateNum);
		// String.split drops trailing empty pieces, so a separator at the very end adds no entry.
		// A piece count that differs from the count byte makes the result null. Example: count 02
		// followed by two encoded names joined by 000A gives two pieces and passes.
		String[] appData = hexStr.substring(offset).split("000A");
		if (appData.length != aidCandidateNum) {
			Log.e(TAG, "appData.length != aidCandidateNum");
			return null;
		}
		String[] aidStrArray = new String[appData.length];

		for (int i = 0; i < appData.length; i++) {
			aidStrArray[i] = ByteUtil.fromUtf8(ByteUtil.hexString2Bytes(appData[i]));
			Log.e(TAG, "aidStrArray[" + i + "]:" + aidStrArray[i]);
		}

		return aidStrArray;
	}

	public static callbackAIDListBean getAidCandidateListEx(byte[] callbackData){

        if (( callbackData == null) || (callbackData.length == 0 )){
            Log.e(TAG,"callbackData not valid");
            return null;
        }
		if (callbackData.length < 6) {
			Log.e(TAG, "callbackData.length < offset");
			return null;
		}
		callbackAIDListBean mbean = new callbackAIDListBean();
		String hexStr = ByteUtil.bytes2HexString(callbackData);
		int offset = 0;
		int timeout = 0, tryCnt = 0;
		// Byte 0 becomes the timeout and byte 1 the try count, each given to ByteUtil.bytes2Int as
		// a one-byte array.
		String azTimeout = hexStr.substring(offset, offset + 2);
		offset += 2;
		Log.e(TAG,"azTimeOut:" + azTimeout);
		timeout = ByteUtil.bytes2Int(ByteUtil.hexString2Bytes(azTimeout));
		Log.e(TAG,"dTimeOut:" + timeout);
		mbean.setTimeout(timeout);

	    String azTryCnt = hexStr.substring(offset, offset + 2);
		offset += 2;
		Log.e(TAG,"azTryCnt:" + azTryCnt);
		tryCnt = ByteUtil.bytes2Int(ByteUtil.hexString2Bytes(azTryCnt));
		Log.e(TAG,"dTryCnt:" + tryCnt);
		mbean.setTryCnt(tryCnt);

		String StrAidCandidateNum = hexStr.substring(offset, offset + 2);
		offset += 2;
		int aidCandidateNum = Integer.parseInt(StrAidCandidateNum, 16);
		Log.d(TAG, "(getAidCandidateList)aidCandidateNum= " + aidCandidateNum);
		// A count mismatch returns null and discards the timeout and try count already read.
		String[] appData = hexStr.substring(offset).split("000A");
		if (appData.length != aidCandidateNum) {
			Log.e(TAG, "appData.length != aidCandidateNum");
			return null;
		}

		String[] aidStrArray = new String[appData.length];

		for (int i = 0; i < appData.length; i++) {
			aidStrArray[i] = ByteUtil.fromUtf8(ByteUtil.hexString2Bytes(appData[i]));
			Log.e(TAG, "aidStrArray[" + i + "]:" + aidStrArray[i]);
		}
		mbean.setAidStrArray(aidStrArray);
		return mbean;
	}

	/**
	 * Keeps the low 40 bits of num, and higher bits are dropped. Example: 0x0102030405 gives {05,
	 * 04, 03, 02, 01}.
	 */
	public static byte[] long2BytesForTotal5Bytes(long num) {
        byte[] byteNum = new byte[5];
        //每个字节8位，long每次右移8位取一个字节，低字节在前
        byteNum[4] = (byte) ((num >> 32) & 0xFF);
        byteNum[3] = (byte) ((num >> 24) & 0xFF);
		byteNum[2] = (byte) ((num >> 16) & 0xFF);
		byteNum[1] = (byte) ((num >> 8) & 0xFF);
        byteNum[0] = (byte) (num & 0xFF);
        return byteNum;
	}

	public static byte[] getCallbackAmountData(long amount, long otherAmount){

		// If either amount exceeds Integer.MAX_VALUE (2147483647), both amounts use 5 bytes.
		// Example: 3000000000 and 0 give 11 bytes, with the amount at 1..5 and the other amount at
		// 6..10. Otherwise the result is 9 bytes, with the amounts at 1..4 and 5..8. Byte 0 is
		// always 0.
		int byteSize = 4;
		if (( amount > Integer.MAX_VALUE ) || (otherAmount > Integer.MAX_VALUE)) {
			byteSize = 5;
		}

		byte[] respData = byteSize == 4 ? new byte[9] : new byte[11];
		if (byteSize == 4) {
			// Each amount goes through MoneyUtil.fen2yuan, Double.parseDouble and
			// MoneyUtil.yuan2fen, and the result of that round trip is what gets encoded.
			String amountStr = MoneyUtil.fen2yuan((long)amount);
		 	Log.d(TAG,"byteSize = 4; amount==" + amount );
			respData[0] = 0;
			Log.d(TAG,"int2Bytes==" + (int)MoneyUtil.yuan2fen(Double.parseDouble(amountStr)));
			System.arraycopy(ByteUtil.int2Bytes((int)MoneyUtil.yuan2fen(Double.parseDouble(amountStr))), 0, respData, 1, 4);

			String otherStr = MoneyUtil.fen2yuan((long)otherAmount);
			Log.d(TAG,"otherStr==" + otherAmount);
			Log.d(TAG,"int2Bytes==" + (int)MoneyUtil.yuan2fen(Double.parseDouble(otherStr)));
			System.arraycopy(ByteUtil.int2Bytes((int)MoneyUtil.yuan2fen(Double.parseDouble(otherStr))), 0, respData, 5, 4);
		} else {
			String amountStr = MoneyUtil.fen2yuan((long)amount);
		 	Log.d(TAG,"byteSize = 5; amount==" + amount );
			respData[0] = 0;
			Log.d(TAG,"int2Bytes==" + (int)MoneyUtil.yuan2fen(Double.parseDouble(amountStr)));
			System.arraycopy(long2BytesForTotal5Bytes(MoneyUtil.yuan2fen(Double.parseDouble(amountStr))), 0, respData, 1, 5);

			String otherStr = MoneyUtil.fen2yuan((long)otherAmount);
			Log.d(TAG,"otherStr==" + otherAmount);
			Log.d(TAG,"int2Bytes==" + (int)MoneyUtil.yuan2fen(Double.parseDouble(otherStr)));
			System.arraycopy(long2BytesForTotal5Bytes(MoneyUtil.yuan2fen(Double.parseDouble(otherStr))), 0, respData, 6, 5);
		}
		return respData;
	}
}
