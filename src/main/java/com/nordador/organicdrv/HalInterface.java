/*
 * Declares the hardware operations a driver sits on: SAM slot power and APDU exchange, contactless
 * detection and exchange, an IsoDep session built from an Android NFC Tag, DESFire and MIFARE
 * Classic access, the extended BCA calls, LED and beeper, magnetic stripe reading and a block
 * storage area. OrganicDriver keeps one implementation in its HAL field and sends every DESFire
 * command through desfireSendApdu. Many methods hand back extra results through array parameters
 * such as int[] error or String[] track1, alongside their return value.
 */
package com.nordador.organicdrv;

import android.content.Context;
import android.nfc.Tag;
import android.os.RemoteException;

import java.io.IOException;

public interface HalInterface {
		
	public String deviceSN() throws RemoteException;
	
	public void initializeDriver(Context ctx) throws Exception;
	
	public void close();

	
	public byte[] samPowerOn(int samSlot) throws RemoteException, InterruptedException;
		
	public void samPowerOff(int samSlot) throws RemoteException;
	
	public byte[] samSendApdu(int samSlot, byte[] apdu) throws RemoteException;
	
	public boolean samExists(int samSlot) throws RemoteException, InterruptedException;
	
	
	public byte[] clDetect(int timeout, int[] cardType) throws RemoteException, InterruptedException;
	
	public byte[] clSendApdu(byte[] apdu) throws RemoteException, IOException;
	
	public void clDisconnect() throws IOException, RemoteException;
	
	
	public byte[] isodepSet(Tag tag) throws IOException;
	
	public void isodepClear() throws IOException;
		
	
	/**
	 * OrganicDriver reads a null result as a hardware timeout. Otherwise it takes the status from
	 * the last two bytes, with any payload in front of them, so a non-null result must hold at
	 * least two bytes.
	 */
	public byte[] desfireSendApdu(byte[] apdu) throws RemoteException, IOException;
	
	
	public boolean m1Auth(byte keyType, byte lockAddr, byte[] key, byte[] uid, int[] error) throws RemoteException;
	
	public boolean m1ReadBlock(byte address, byte[] blk, int[] error) throws RemoteException;		

	
	public byte[] extendedBCAcardInfo(String protocol);

	public byte[] extendedBCAisMyCard();
	
	public byte[] extendedBCAbalance();

	public boolean extendedBCAlastreport(String[] report, int[] error);
	
	public boolean extendedBCAreversal(String protocol, String[] refno, int[] error);	
	
	public boolean extendedBCAlibVer(String[] version);
	
	public boolean extendedBCAsession_1(String refno, String protocol, String[] errcode, int[] cardid);
	
	public boolean extendedBCAsession_2(String protocol, int[] result);
	
	public byte[] extendedBCAtopup_1(String force_cardid, String master, String rifd, String refno, int forceamount);
	
	public byte[] extendedBCAtopup_2(String protocol);
	
	public boolean extendedBCAsetConfig(String key, String value);
	
	public String extendedBCAgetConfig();
	
	public byte[] extendedIterate(byte[] data);
	

	public void Led(byte id, boolean state) throws RemoteException;
		
	public void Beep() throws RemoteException;	
	
	
	public boolean magStripeRead(int timeout, String[] track1, String[] track2, String[] track3) throws InterruptedException, RemoteException;
	
	
	public boolean m1WriteBlock(byte address, byte[] blk, int[] error) throws RemoteException;	
	
	/**
	 * Opcode values for the first argument of m1ValueOps.
	 */
	public static final int m1ValueOpsAdd = 0;
	public static final int m1ValueOpsDec = 1;	
	
	public boolean m1ValueOps(int opcode, byte address, int value, int[] error) throws RemoteException;
	
	
	public boolean storageExists();
	
	public boolean storageEraseBlock(int blknum);
	
	public boolean storageReadBlock(int blknum, byte[] blk);
	
	public boolean storageWriteBlock(int blknum, byte[] blk);
	
	public boolean storageReadBlockInfo(int blknum, int[] blktype, int[] proginfo);
	
	public boolean storageReadInfo(int[] pages, int[] blksize, int[] blktype);	
	
}
