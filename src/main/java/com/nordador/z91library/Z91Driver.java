package com.nordador.z91library;

import android.content.Context;
import android.nfc.Tag;
import android.os.RemoteException;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PrintStatus;
import com.symevan.mpos.MposHandler;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Driver for the Z91 terminal's internal mPOS reader, reached through MposHandler on the terminal's serial
 * device. Every reply of the mPOS starts with a status byte, 00 for success, followed by the data.
 */
public class Z91Driver extends OrganicDriver {

	// mPOS commands (hex), sent through MposHandler.getDataWithCipherCode
	private static final String CMD_BEEP = "0501";
	private static final String CMD_LED = "0502"; // + LED id + 00 off / 01 on
	private static final String CMD_PICC_DETECT = "3101"; // reply: SAK + UID
	private static final String CMD_PICC_APDU = "3102"; // + APDU, reply: response + SW1 SW2
	private static final String CMD_PICC_HALT = "3103";
	private static final String CMD_SAM_POWER_ON = "3201"; // + slot, reply: ATR
	private static final String CMD_SAM_POWER_OFF = "3202"; // + slot
	private static final String CMD_SAM_APDU = "3203"; // + slot + APDU, reply: response + SW1 SW2
	private static final String CMD_SAM_EXISTS = "3204"; // + slot
	private static final String STATUS_OK = "00";

	private static final int CONNECT_TIMEOUT_MSEC = 5000;

	private MposHandler mpos = null;

	public Z91Driver(Context context) throws Exception {
		bindHAL(new HalInterface() {

			// Sends the command and gives the data after a 00 status, or null for no reply or another
			// status.
			private byte[] command(String cmd) {
				String reply = mpos.getDataWithCipherCode(cmd);
				if (reply == null || !reply.startsWith(STATUS_OK)) {
					return null;
				}
				return utilsLib.HexStringToByteArray(reply.substring(STATUS_OK.length()));
			}

			private String slot(int samSlot) {
				return utilsLib.ByteArrayToHexString(new byte[]{(byte) samSlot});
			}

			// The serial device is MposHandler's own choice for the terminal model; connect() opens it and
			// onConnected arrives once the mPOS link is up. A link already up is used as it is.
			public void initializeDriver(Context context) throws Exception {
				mpos = MposHandler.getInstance(context);
				if (mpos.isConnected()) {
					return;
				}
				final CountDownLatch connected = new CountDownLatch(1);
				SwipeListener listener = new SwipeListener() {
					public void onConnected(SwipeEvent event) {
						connected.countDown();
					}

					public void onDisconnected(SwipeEvent event) {
					}

					public void onCardDetect(CardDetected detected) {
					}

					public void onParseData(SwipeEvent event) {
					}

					public void onEmvStatus(EmvStatus status) {
					}

					public void onPrintStatus(PrintStatus status) {
					}
				};
				mpos.addSwipeListener(listener);
				try {
					mpos.connect();
					if (!connected.await(CONNECT_TIMEOUT_MSEC, TimeUnit.MILLISECONDS)) {
						throw new IOException("Z91 mPOS did not connect");
					}
				} finally {
					mpos.removeSwipeListener(listener);
				}
			}

			public String deviceSN() throws RemoteException {
				return null;
			}

			public void close() {
				mpos.close();
			}

			public byte[] samPowerOn(int samSlot) throws RemoteException, InterruptedException {
				return command(CMD_SAM_POWER_ON + slot(samSlot));
			}

			public void samPowerOff(int samSlot) throws RemoteException {
				command(CMD_SAM_POWER_OFF + slot(samSlot));
			}

			public byte[] samSendApdu(int samSlot, byte[] apdu) throws RemoteException {
				return command(CMD_SAM_APDU + slot(samSlot) + utilsLib.ByteArrayToHexString(apdu));
			}

			public boolean samExists(int samSlot) throws RemoteException, InterruptedException {
				return command(CMD_SAM_EXISTS + slot(samSlot)) != null;
			}

			// Polls the mPOS until a card answers or timeout milliseconds pass. SAK bit 0x20 marks an
			// ISO 14443-4 card: a 7-byte UID is taken as DESFire, any other as Java; without it the card is
			// MIFARE.
			public byte[] clDetect(int timeout, int[] cardType) throws RemoteException, InterruptedException {
				long start = System.currentTimeMillis();
				byte[] reply;
				do {
					reply = command(CMD_PICC_DETECT);
					if (reply != null && reply.length > 1) {
						byte[] uid = new byte[reply.length - 1];
						System.arraycopy(reply, 1, uid, 0, uid.length);
						if ((reply[0] & 0x20) == 0) {
							cardType[0] = CARDTYPE_MIFARE;
						} else if (uid.length == 7) {
							cardType[0] = CARDTYPE_DESFIRE;
						} else {
							cardType[0] = CARDTYPE_JAVA;
						}
						return uid;
					}
					Thread.sleep(50);
				} while (System.currentTimeMillis() - start <= timeout);
				cardType[0] = CARDTYPE_UNKNOWN;
				return null;
			}

			public byte[] clSendApdu(byte[] apdu) throws RemoteException, IOException {
				return command(CMD_PICC_APDU + utilsLib.ByteArrayToHexString(apdu));
			}

			public void clDisconnect() throws IOException, RemoteException {
				command(CMD_PICC_HALT);
			}

			public byte[] isodepSet(Tag tag) throws IOException {
				return null;
			}

			public void isodepClear() throws IOException {
			}

			// DESFire commands go to the contactless card as they are.
			public byte[] desfireSendApdu(byte[] apdu) throws RemoteException, IOException {
				return clSendApdu(apdu);
			}

			public boolean m1Auth(byte keyType, byte lockAddr, byte[] key, byte[] uid, int[] error)
					throws RemoteException {
				error[0] = ERROR_MIFARE_AUTH;
				return false;
			}

			public boolean m1ReadBlock(byte address, byte[] blk, int[] error) throws RemoteException {
				error[0] = ERROR_MIFARE_READ;
				return false;
			}

			public boolean m1WriteBlock(byte address, byte[] blk, int[] error) throws RemoteException {
				error[0] = ERROR_MIFARE_WRITE;
				return false;
			}

			public boolean m1ValueOps(int opcode, byte address, int value, int[] error) throws RemoteException {
				return false;
			}

			public byte[] extendedBCAcardInfo(String protocol) {
				return new byte[0];
			}

			public byte[] extendedBCAisMyCard() {
				return null;
			}

			public byte[] extendedBCAbalance() {
				return new byte[0];
			}

			public boolean extendedBCAlastreport(String[] report, int[] error) {
				return false;
			}

			public boolean extendedBCAreversal(String protocol, String[] refno, int[] error) {
				return false;
			}

			public boolean extendedBCAlibVer(String[] version) {
				return false;
			}

			public boolean extendedBCAsession_1(String refno, String protocol, String[] errcode, int[] cardid) {
				return false;
			}

			public boolean extendedBCAsession_2(String protocol, int[] result) {
				return false;
			}

			public byte[] extendedBCAtopup_1(String force_cardid, String master, String rifd, String refno,
					int forceamount) {
				return new byte[0];
			}

			public byte[] extendedBCAtopup_2(String protocol) {
				return new byte[0];
			}

			public boolean extendedBCAsetConfig(String key, String value) {
				return false;
			}

			public String extendedBCAgetConfig() {
				return null;
			}

			public byte[] extendedIterate(byte[] data) {
				return new byte[0];
			}

			public void Led(byte id, boolean state) throws RemoteException {
				command(CMD_LED + utilsLib.ByteArrayToHexString(new byte[]{id, (byte) (state ? 1 : 0)}));
			}

			public void Beep() throws RemoteException {
				command(CMD_BEEP);
			}

			public boolean magStripeRead(int timeout, String[] track1, String[] track2, String[] track3)
					throws InterruptedException, RemoteException {
				return false;
			}

			public boolean storageExists() {
				return false;
			}

			public boolean storageEraseBlock(int blknum) {
				return false;
			}

			public boolean storageReadBlock(int blknum, byte[] blk) {
				return false;
			}

			public boolean storageWriteBlock(int blknum, byte[] blk) {
				return false;
			}

			public boolean storageReadBlockInfo(int blknum, int[] blktype, int[] proginfo) {
				return false;
			}

			public boolean storageReadInfo(int[] pages, int[] blksize, int[] blktype) {
				return false;
			}
		});

		HAL.initializeDriver(context);
	}
}
