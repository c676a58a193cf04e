/*
 * Declares the public operations of a reader driver: slot and key-type constants, the DESFire
 * status codes, and calls for SAM slots, contactless cards, DESFire and MIFARE Classic commands,
 * LED, beeper and magnetic stripe reading. Its DESFire methods match OrganicDriver's in name but
 * declare only RemoteException. OrganicDriver as shown does not declare that it implements this
 * interface.
 */
package com.nordador.organicdrv;

import android.content.Context;
import android.os.RemoteException;

public interface OrganicInterface {
	
	// slot definitions
	public static final int ORGANIC_SAM1 = 0; // SAM1 slot
	public static final int ORGANIC_SAM2 = 1; // SAM2 slot
	public static final int ORGANIC_SAM3 = 2; // SAM3 slot
	/**
	 * Only three SAM slots and the contact slot appear here; OrganicDriver declares these with the
	 * same values and adds SAM4 and further slots.
	 */
	public static final int ORGANIC_IC = 0x0F; // contact card slot
	
	// key types
	public static final byte key_typeA = 0x41;
	public static final byte key_typeB = 0x40;	
	
	// DESFire result codes
	public static final int DESFIRE_HW_TIMEOUT = 255;
	public static final int DESFIRE_ADDITIONAL_FRAME = 175;
	public static final int DESFIRE_RESULT_OK = 0;
	
	public void initializeDriver(Context ctx) throws Exception;
	
	public void close();

	
	/**
	 * 	SAM - related commands
	 */		
	
	public byte[] samPowerOn(int samSlot) throws RemoteException;
		
	public void samPowerOff(int samSlot) throws RemoteException;
	
	public byte[] samSendApdu(int samSlot, byte[] apdu) throws RemoteException;
	
	
	/**
	 * 	Contactless card related commands
	 */	
	
	public byte[] clDetect(int timeout) throws RemoteException, InterruptedException;
	
	public byte[] clSendApdu(byte[] apdu) throws RemoteException;
	
	public void clDisconnect();
	
	
	/**
	 *	DESFire - special commands 
	 */
	
	public byte[] desfireSendApdu(byte[] apdu) throws RemoteException;	
	
	public int desfireSelectAid(byte[] aid) throws RemoteException;
	
	public int desfireRequestKey(byte key_no, byte[] key_ver) throws RemoteException;
	
	public int desfireAuthenticate(byte[] key, byte[] enc_rnd) throws RemoteException;
	
	public int desfireReadData(byte file_id, int offset, int len, byte[] data) throws RemoteException;
	
	/**
	 * Unlike OrganicDriver.desfireReadRecord, this takes no data_len array, so the signature gives
	 * no way to report how many bytes were placed in data.
	 */
	public int desfireReadRecord(byte file_id, int record_no, int records, byte[] data) throws RemoteException;
	
	public int desfireGetValue(byte file_id, int[] value) throws RemoteException;
	
	public int desfireDebit(byte file_id, int value) throws RemoteException;
	
	public int desfireWriteRecord(byte file_id, int record_no, int records, byte[] data) throws RemoteException;
	
	public int desfireWriteData(byte file_id, int offset, int len, byte[] data) throws RemoteException;	
	
	public int desfireCommitTransaction() throws RemoteException;
	
	public int desfireAbortTransaction() throws RemoteException;
	
	
	/**
	 * 	Mifare - special commands
	 */
	
	public boolean m1Auth(byte key_type, byte lock_addr, byte[] key, byte[] uid, int[] err_code) throws RemoteException;
	
	public boolean m1ReadBlock(byte address, byte[] blk, int[] err_code) throws RemoteException;	
	
	public boolean m1WriteBlock(byte address, byte[] blk, int[] err_code) throws RemoteException;
	
	
	/**
	 * 	Common commands
	 */
	
	public void Led(byte id, boolean state) throws RemoteException;
		
	public void Beep() throws RemoteException;	
	
	
	/**
	 * 	Mag Stripe commands
	 */

	public boolean magStripeRead(int timeout, String[] track1, String[] track2, String[] track3) throws InterruptedException, RemoteException;	

}
