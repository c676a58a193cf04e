/*
 * Builds DESFire native commands, wrapped in ISO 7816 APDUs with class byte 0x90, and sends them
 * through the bound HalInterface, turning each reply into an int status. bindHAL, which is
 * protected, must set HAL before any desfire method runs, and a subclass may set
 * support_bca_extended. A reply whose second-to-last byte is 0x91 yields the DESFire status byte
 * alone, any other reply yields the full two-byte status word, and a null reply yields 255. Key
 * challenges, file data and purse values are handed back in caller-supplied arrays.
 */
package com.nordador.organicdrv;

import android.os.RemoteException;

import java.io.IOException;

// parent class, skeleton for Organic Drivers
public class OrganicDriver {
	// SAM slot definitions
	public static final int ORGANIC_CL = 0xFF; // contactless card slot 
	public static final int ORGANIC_SAM1 = 0; // SAM1 slot
	public static final int ORGANIC_SAM2 = 1; // SAM2 slot
	public static final int ORGANIC_SAM3 = 2; // SAM3 slot
	public static final int ORGANIC_SAM4 = 3; // SAM4 slot
	public static final int ORGANIC_IC = 0x0F; // contact card slot
	public static final int ORGANIC_IC1 = 0x0E; // contact card slot
	public static final int ORGANIC_IC2 = 0x0D; // contact card slot
	public static final int ORGANIC_EXTERNAL_MASK = 0x10;
	// custom error codes
	public static final int ERROR_NONE = 0x0000;
	public static final int ERROR_MIFARE_AUTH = 0x5001;
	public static final int ERROR_MIFARE_LOADKEY = 0x5000;
	public static final int ERROR_CARD_TYPE = 0x5002;
	public static final int ERROR_REQUEST_DATA = 0x5003;
	public static final int ERROR_REQUEST_LOGOUT = 0x5004;
	public static final int ERROR_MIFARE_READ = 0x5005;
	public static final int ERROR_MIFARE_WRITE = 0x5006;
	// Raeder proprietary error codes
	public static final int RAEDER_ERROR_TIMEOUT = 0x1004;
	public static final int RAEDER_ERROR_GENERAL = 0x10FF;
	public static final int RAEDER_ERROR_UNKNOWN = 0xFFFE;
	
	// enumeration of card types
	public static int CARDTYPE_JAVA = 0;
	public static int CARDTYPE_MIFARE = 2;
	public static int CARDTYPE_DESFIRE = 1;
	public static int CARDTYPE_UNKNOWN = 255;

	// key types
	public static final byte key_typeA = 0x41;
	public static final byte key_typeB = 0x40;

	// DESFire result codes
	private final int DESFIRE_HW_TIMEOUT = 255;
	private final int DESFIRE_ADDITIONAL_FRAME = 175;
	private final int DESFIRE_RESULT_OK = 0;
	// asks the card for the next frame of an answer that ended in 91 AF
	private static final byte[] DESFIRE_ADDITIONAL_FRAME_APDU = new byte[]{
		(byte)0x90, (byte)0xAF,
		(byte)0x00, (byte)0x00,
		(byte)0x00
	};


	/**
	 * Yields 0 to 255 with the sign extension masked off; a reply ending 0x91 0xAF gives 175.
	 */
	private int desfireApduResultCode(byte[] apdu){
		// last byte is the DESFire status code
		return (int)(apdu[apdu.length - 1] & 0xFF);				
	}

	/**
	 * Stays false in this class; a subclass may set it, and hasExtendedBCAcmd returns it as is.
	 */
	protected boolean support_bca_extended = false;
	
	public boolean hasExtendedBCAcmd() {
		return support_bca_extended;
	}	
	
	// family of desfire commands
	// select application on desfire
	public int desfireSelectAid(byte[] aid) throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{
			(byte)0x90, (byte)0x5A,
			(byte)0x00, (byte)0x00,
			(byte)0x03,	aid[2], aid[1], aid[0], (byte)0x00
		};
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		// The three AID bytes are sent in reverse order, so an aid of {0x12, 0x34, 0x56} goes out
		// as 56 34 12, and aid must hold at least three bytes.
		if (resp != null) {
			// 0x91 in the second-to-last byte marks a native DESFire reply, whose status is the
			// last byte only, so 91 00 gives 0. Any other reply is read as a full ISO status word
			// by apduResultCode.
			if (resp[resp.length - 2] == (byte)0x91) {
				return desfireApduResultCode(resp);		
			} else return apduResultCode(resp);
		}
		return DESFIRE_HW_TIMEOUT;
	
	}

	// request the card's challenge for a key (first step of authentication)
	public int desfireRequestKey(byte key_no, byte[] key_ver) throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{
			(byte)0x90, (byte)0x0A,
			(byte)0x00, (byte)0x00,
			(byte)0x01,	key_no, (byte)0x00
		};
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			// This method takes the last byte as the status without checking for 0x91 first.
			int status = (int)(resp[resp.length - 1] & 0xFF);
			if (status == DESFIRE_ADDITIONAL_FRAME) {
				// The challenge is copied from the start of the reply, so key_ver must be sized to
				// the challenge. With an 8-byte challenge the reply is 10 bytes and an 8-byte
				// key_ver gets just the challenge, while a key_ver longer than the reply throws.
				System.arraycopy(resp, 0, key_ver, 0, key_ver.length);			
			}
			return status;
		} else return DESFIRE_HW_TIMEOUT;
	}

	// authenticate with card
	public int desfireAuthenticate(byte[] key, byte[] enc_rnd) throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{
			(byte)0x90, (byte)0xAF,
			(byte)0x00, (byte)0x00,
			(byte)0x10,	
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00
		};
		// The key fills the 16 data bytes after the 5-byte header. A shorter key leaves trailing
		// zeros, and the last byte stays 0 as Le.
		System.arraycopy(key,0,apdu,5,key.length);
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				int status = desfireApduResultCode(resp);
				if (status == DESFIRE_RESULT_OK) {
					// enc_rnd is filled from the reply only on status 0 and is left untouched
					// otherwise.
					System.arraycopy(resp, 0, enc_rnd, 0, enc_rnd.length);
				}
				return status;		
			}
			return apduResultCode(resp);
		} else return DESFIRE_HW_TIMEOUT;
	}
	
	// read DESFire standard data file
	public int desfireReadData(byte file_id, int offset, int len, byte[] data) throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{
			(byte)0x90, (byte)0xBD,
			(byte)0x00, (byte)0x00,
			(byte)0x07,
			file_id,
			(byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00
		};
		// This is a reference to the shared static array, not a copy, so every call sends the same
		// bytes.
		byte[] add_frame = DESFIRE_ADDITIONAL_FRAME_APDU;
		// Offset and length are written as 3-byte little-endian values, so offset 0x000120 becomes
		// 20 01 00, and any bits above 24 are dropped.
		apdu[6] = (byte)offset;
		apdu[7] = (byte)(offset >> 8);
		apdu[8] = (byte)(offset >> 16);
		apdu[9] = (byte)len;
		apdu[10] = (byte)(len >> 8);
		apdu[11] = (byte)(len >> 16);
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				int status = desfireApduResultCode(resp);
				if (status == DESFIRE_RESULT_OK) {
					// data.length bytes are copied from the start of the reply, so data must be no
					// longer than the reply including its two status bytes.
					System.arraycopy(resp, 0, data, 0, data.length);
				} else if (status == DESFIRE_ADDITIONAL_FRAME) {
					// On 0xAF a single follow-up frame is requested and data is filled from that
					// second reply alone. Its status is read from the last byte without a 0x91
					// check.
					resp = HAL.desfireSendApdu(add_frame);
					if (resp == null) return DESFIRE_HW_TIMEOUT;
					status = desfireApduResultCode(resp);
					if (status == DESFIRE_RESULT_OK) {
						System.arraycopy(resp, 0, data, 0, data.length);
					}
					return status;
				}
				return status;		
			}
			return apduResultCode(resp);
		} else return DESFIRE_HW_TIMEOUT;
	}		


	// read DESFire record file
	public int desfireReadRecord(byte file_id, int record_no, int records, byte[] data, int[] data_len) throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{
			(byte)0x90, (byte)0xBB,
			(byte)0x00, (byte)0x00,
			(byte)0x07,	
			file_id,
			(byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00
		};
		byte[] add_frame = DESFIRE_ADDITIONAL_FRAME_APDU;
		apdu[6] = (byte)record_no;
		apdu[7] = (byte)(record_no >> 8);
		apdu[8] = (byte)(record_no >> 16);
		apdu[9] = (byte)records;
		apdu[10] = (byte)(records >> 8);
		apdu[11] = (byte)(records >> 16);
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				int status = desfireApduResultCode(resp);
				// pos is both the write offset into data and the running total later stored in
				// data_len[0].
				int pos = 0;
				while (status == DESFIRE_ADDITIONAL_FRAME) {
					// copy over
					System.arraycopy(resp, 0, data, pos, resp.length - 2);
					pos += resp.length - 2;
					// continue
					resp = HAL.desfireSendApdu(add_frame);
					// check status
					if (resp != null) {
						status = desfireApduResultCode(resp);					
					} else {
						// A null reply in the middle of the chain ends the loop with the timeout
						// status and keeps what was already gathered.
						status = DESFIRE_HW_TIMEOUT;	
						break;
					}
				}
				if (status == DESFIRE_RESULT_OK) {
					// A final reply of only 91 00 carries no payload, so nothing is copied.
					if (resp.length > 2) {
						System.arraycopy(resp, 0, data, pos, resp.length - 2);
						pos += resp.length - 2;
					}
				}
				// Once any bytes are gathered the call reports success, even when a later frame
				// timed out or gave another status. With none gathered, that status is returned
				// and data_len is left unchanged.
				if (pos > 0) {
					data_len[0] = pos;
				} else {
					return status;
				}
				return DESFIRE_RESULT_OK;
			}
			return apduResultCode(resp);
		} else return DESFIRE_HW_TIMEOUT;
	}	
	

	// get value from purse file
	public int desfireGetValue(byte file_id, int[] value) throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{
			(byte)0x90, (byte)0x6C,
			(byte)0x00, (byte)0x00,
			(byte)0x01,	file_id, (byte)0x00
		};
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				int status = desfireApduResultCode(resp);
				if (status == DESFIRE_RESULT_OK) {
					// The four value bytes are little-endian, so 10 27 00 00 gives 0x2710 = 10000,
					// and a top byte of 0x80 or more gives a negative int.
					value[0] = (int)(resp[0] & 0xFF) + 
						(int)((resp[1] & 0xFF) << 8)+
						(int)((resp[2] & 0xFF) << 16)+
						(int)((resp[3] & 0xFF) << 24);
				}
				return status;		
			}
			return apduResultCode(resp);
		} else return DESFIRE_HW_TIMEOUT;
	}	
	
	// debit purse file
	public int desfireDebit(byte file_id, int value) throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{
			(byte)0x90, (byte)0xDC,
			(byte)0x00, (byte)0x00,
			(byte)0x05,
			file_id,
			(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
			(byte)0x00
		};
		// value is written little-endian in four bytes, so 10000 becomes 10 27 00 00.
		apdu[6] = (byte)value;
		apdu[7] = (byte)(value >> 8);
		apdu[8] = (byte)(value >> 16);
		apdu[9] = (byte)(value >> 24);
	
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				return desfireApduResultCode(resp);		
			} else return apduResultCode(resp);
		}
		return DESFIRE_HW_TIMEOUT;	
	}			
	
	// write to DESFire record file
	public int desfireWriteRecord(byte file_id, int record_no, int records, byte[] data) throws RemoteException, IOException{
		// format APDU header
		byte[] header = new byte[]{ (byte)0x90, (byte)0x3B, (byte)0x00, (byte)0x00 };
		// The size is 5 header bytes, plus 7 bytes of file number, offset and length, plus the
		// data bytes, plus a trailing Le of 0. records is used as the byte count of data.
		byte[] apdu = new byte[records + 13];
		System.arraycopy(header,0,apdu,0,4);
		// Lc counts the 7 parameter bytes plus the data; because it is one byte, the data must not
		// exceed 248 bytes.
		apdu[4] = (byte)(records + 7);
		apdu[5] = file_id;
		apdu[6] = (byte)record_no;
		apdu[7] = (byte)(record_no >> 8);
		apdu[8] = (byte)(record_no >> 16);
		apdu[9] = (byte)records;
		apdu[10] = (byte)(records >> 8);
		apdu[11] = (byte)(records >> 16);
		// data must hold at least records bytes, which start right after the 12 header and
		// parameter bytes.
		System.arraycopy(data, 0, apdu, 12, records);
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				return desfireApduResultCode(resp);		
			} else return apduResultCode(resp);
		}
		return DESFIRE_HW_TIMEOUT;
	}		
	
	// write DESFire standard data file
	public int desfireWriteData(byte file_id, int offset, int len, byte[] data) throws RemoteException, IOException{
		// format APDU header
		byte[] header = new byte[]{ (byte)0x90, (byte)0x3D, (byte)0x00, (byte)0x00 };
		// Same layout as desfireWriteRecord with command 0x3D. len is the byte count copied from
		// data and must not exceed 248 for Lc to fit.
		byte[] apdu = new byte[len + 13];
		System.arraycopy(header,0,apdu,0,4);
		apdu[4] = (byte)(len + 7);
		apdu[5] = file_id;
		apdu[6] = (byte)offset;
		apdu[7] = (byte)(offset >> 8);
		apdu[8] = (byte)(offset >> 16);
		apdu[9] = (byte)len;
		apdu[10] = (byte)(len >> 8);
		apdu[11] = (byte)(len >> 16);
		System.arraycopy(data, 0, apdu, 12, len);
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				return desfireApduResultCode(resp);		
			} else return apduResultCode(resp);
		}
		return DESFIRE_HW_TIMEOUT;
	}
	
	// commit transaction
	public int desfireCommitTransaction() throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{ (byte)0x90, (byte)0xC7, (byte)0x00, (byte)0x00, (byte)0x00 };
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		// Commit and abort send no data and share the status handling of the other commands.
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				return desfireApduResultCode(resp);		
			} else return apduResultCode(resp);
		}
		return DESFIRE_HW_TIMEOUT;		
	}

	// abort transaction
	public int desfireAbortTransaction() throws RemoteException, IOException{
		// format APDU
		byte[] apdu = new byte[]{ (byte)0x90, (byte)0xA7, (byte)0x00, (byte)0x00, (byte)0x00 };
		// send APDU
		byte[] resp = HAL.desfireSendApdu(apdu);
		if (resp != null) {
			if (resp[resp.length - 2] == (byte)0x91) {
				return desfireApduResultCode(resp);		
			} else return apduResultCode(resp);
		}
		return DESFIRE_HW_TIMEOUT;		
	}			
	

	/**
	 * A reply ending 0x6A 0x82 gives 106*256+130 = 27266; the reply must be at least two bytes
	 * long.
	 */
	private int apduResultCode(byte[] apdu){
		// last two bytes are the 2-byte result code
		return (int)(apdu[apdu.length - 2] & 0xFF) * 256 + (int)(apdu[apdu.length - 1] & 0xFF);	
	}


	/**
	 * Public and null until bindHAL runs. Every desfire method dereferences it, so calling one
	 * before binding throws a NullPointerException.
	 */
	public HalInterface HAL = null;	
	
	// bind to lower driver
	protected void bindHAL(HalInterface driver) {
		// Replaces any earlier binding without closing it.
		HAL = driver;
	}	
		

}
