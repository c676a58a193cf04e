/*
 * Adapts a PAX DAL terminal to the OrganicDriver HAL through one anonymous HalInterface. Contact
 * SAM and IC slot calls go to IIcc, contactless detect, APDU and Mifare calls go to IPicc, stripe
 * reads go to IMag and beeps go to ISys. The constructor binds the interface and then calls
 * initializeDriver through HAL, which fills the outer device fields and opens the contactless
 * reader. clDetect stores the found card in state that m1Auth reads when no uid is passed, so
 * detect comes before auth. Results return as values or in one-element out arrays, and device
 * exceptions are printed and turned into false or null.
 */
package com.nordador.paxlibrary;

import android.content.Context;
import android.nfc.Tag;
import android.os.RemoteException;
import android.os.SystemClock;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;
import com.pax.dal.IDAL;
import com.pax.dal.IIcc;
import com.pax.dal.IMag;
import com.pax.dal.IPicc;
import com.pax.dal.ISys;
import com.pax.dal.entity.ApduRespInfo;
import com.pax.dal.entity.ApduSendInfo;
import com.pax.dal.entity.EBeepMode;
import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.EM1OperateType;
import com.pax.dal.entity.EPiccRemoveMode;
import com.pax.dal.entity.EPiccType;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.IccDevException;
import com.pax.dal.exceptions.MagDevException;
import com.pax.dal.exceptions.PiccDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

import java.io.IOException;

public class PaxDriver extends OrganicDriver {
	private final String TAG = "PAX Driver";

	private static final byte PAX_SAM1_TARGET = 2;
	private static final byte PAX_SAM2_TARGET = 3;
	private static final byte PAX_SAM3_TARGET = 1;
	private static final byte PAX_IC_TARGET = 0;
	/**
	 * The slot values passed to IIcc. samExists, samPowerOn, samPowerOff and samSendApdu map
	 * caller index 0, 1, 2 and 15 to SAM1, SAM2, SAM3 and the IC slot.
	 */
	private static final byte PAX_SAM1_SLOT = (byte) 0x82;
	private static final byte PAX_SAM2_SLOT = (byte) 0x83;
	private static final byte PAX_SAM3_SLOT = (byte) 0x81;
	private static final byte PAX_IC_SLOT = (byte) 0x80;

	/**
	 * These stay null until initializeDriver runs. samExists, samPowerOn and samPowerOff check
	 * idal and return false, null or nothing while it is unset.
	 */
	private IDAL idal = null;
	private IIcc icc = null;
	private IPicc picc = null;
	private ISys isys = null;
	private IMag imag = null;


	/**
	 * bindHAL runs before HAL.initializeDriver, so the interface is in place when the devices are
	 * acquired. Any exception from initializeDriver leaves the constructor.
	 */
	public PaxDriver(Context context) throws Exception {
		bindHAL(new HalInterface() {
			// Shared between clDetect and m1Auth, so m1Auth falls back to the card from an earlier
			// clDetect when no uid is given.
			PiccCardInfo cardInfo = null;


			// picc is opened once here and kept open until close. The mag reader, by contrast, is
			// opened on each magStripeRead call, and slots are powered per call with icc.init.
			public void initializeDriver(Context context) throws Exception {
				idal = NeptuneLiteUser.getInstance().getDal(context);
				picc = idal.getPicc(EPiccType.INTERNAL);
				icc = idal.getIcc();
				imag = idal.getMag();
				isys = idal.getSys();

				picc.open();
			}

			// idal is dereferenced without a check, so this needs initializeDriver to have
			// completed.
			public String deviceSN() throws RemoteException {
				String sn = idal.getSys().readTUSN();
				return sn;
			}

			// Returns true only when idal is set and icc.detect reports a card in the mapped slot.
			// An unlisted index checks the SAM1 slot, and an IccDevException gives false.
			public boolean samExists(int index) throws RemoteException,
					InterruptedException {
				if (idal != null) {
					byte pax_target = PAX_SAM1_SLOT;
					boolean exists = false;

					switch (index) {
					case 0:
						pax_target = PAX_SAM1_SLOT;
						break;
					case 1:
						pax_target = PAX_SAM2_SLOT;
						break;
					case 2:
						pax_target = PAX_SAM3_SLOT;
						break;
					case 15:
						pax_target = PAX_IC_SLOT;
						break;
					}

					try {
						exists = icc.detect(pax_target);
					} catch (IccDevException e) {
						e.printStackTrace();
					}

					return exists;
				}

				return false;
			}

			// Calls icc.init only after detect succeeds and returns its bytes. It returns null
			// when no card is present, on IccDevException, or when idal is unset.
			public byte[] samPowerOn(int index) throws RemoteException {
				if (idal != null) {
					byte pax_target = PAX_SAM1_SLOT;
					byte apdu_return[] = null;

					switch (index) {
					case 0:
						pax_target = PAX_SAM1_SLOT;
						break;
					case 1:
						pax_target = PAX_SAM2_SLOT;
						break;
					case 2:
						pax_target = PAX_SAM3_SLOT;
						break;
					case 15:
						pax_target = PAX_IC_SLOT;
						break;
					}

					try {
						if (icc.detect(pax_target)) {
							apdu_return = icc.init(pax_target);
						}
					} catch (IccDevException e) {
						e.printStackTrace();
					}

					return apdu_return;
				}

				return null;
			}

			public void samPowerOff(int index) throws RemoteException {
				if (idal != null) {
					// -1 works as a "no slot" marker because the slot constants are -128 to -125
					// as signed bytes. Unlike the other slot methods, an unlisted index here
					// closes nothing instead of using SAM1.
					byte pax_target = -1;

					switch (index) {
					case 0:
						pax_target = PAX_SAM1_SLOT;
						break;
					case 1:
						pax_target = PAX_SAM2_SLOT;
						break;
					case 2:
						pax_target = PAX_SAM3_SLOT;
						break;
					case 15:
						pax_target = PAX_IC_SLOT;
						break;
					}

					if (pax_target != -1) {
						try {
							icc.close(pax_target);
						} catch (IccDevException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Splits a raw APDU into the PAX command header, Lc, data and Le fields
			private ApduSendInfo covertApduPax(byte[] apdu_in, int len) {
				ApduSendInfo apduSend = new ApduSendInfo();
				byte[] command;
				byte[] dataIn;

				// With len 4 only the command header is set. With len 5, byte 4 is Le; as a signed
				// byte, 0x01..0x7F is kept and 0x00 or 0x80..0xFF becomes 255. Any other len takes
				// the Lc path, which reads byte 4 and then Lc data bytes, so the array must hold
				// at least 5 + Lc bytes.
				switch (len) {
				case 4:
					command = new byte[4];
					System.arraycopy(apdu_in, 0, command, 0, 4);

					apduSend.setCommand(command);
					break;

				case 5:
					command = new byte[4];
					System.arraycopy(apdu_in, 0, command, 0, 4);

					apduSend.setCommand(command);
					byte berd = apdu_in[4];
					if (berd > 0) {
						apduSend.setLe(berd);
					} else {
						apduSend.setLe(255);
					}

					break;

				default:
					command = new byte[4];
					System.arraycopy(apdu_in, 0, command, 0, 4);
					apduSend.setCommand(command);

					// The 0xFF mask reads Lc as unsigned, so 0x80 means 128 bytes, not -128. Trace
					// for 00 A4 04 00 07, then 7 data bytes, then 00 (len 13): Lc is 7, data is
					// bytes 5..11, and 7 + 5 = 12 < 13, so the last byte is Le. That byte is 0x00,
					// so Le becomes 255.
					int umLc = 0xFF & apdu_in[4];
					apduSend.setLc(umLc);

					dataIn = new byte[umLc];
					System.arraycopy(apdu_in, 5, dataIn, 0, umLc);

					apduSend.setDataIn(dataIn);

					// When len equals Lc + 5 there is no trailing Le byte, and Le falls back to
					// 255.
					if (apduSend.getLc() + 5 < len) {
						byte biex = apdu_in[len - 1];

						if (biex > 0) {
							apduSend.setLe(biex);
						} else {
							// A trailing Le of 0x00 or 0x80..0xFF is sent as 255, as in the
							// 5-byte case.
							apduSend.setLe(255);
						}
					} else {
						apduSend.setLe(255);
					}
					break;
				}

				return apduSend;
			}

			// The raw bytes go to isoCommand unchanged, without covertApduPax. There is no idal
			// check here, and null is returned on IccDevException.
			public byte[] samSendApdu(int index, byte[] apdu_in)
					throws RemoteException {
				byte apdu_out[] = null;
				byte pax_target = PAX_SAM1_SLOT;

				switch (index) {
				case 0:
					pax_target = PAX_SAM1_SLOT;
					break;
				case 1:
					pax_target = PAX_SAM2_SLOT;
					break;
				case 2:
					pax_target = PAX_SAM3_SLOT;
					break;
				case 15:
					pax_target = PAX_IC_SLOT;
					break;
				}

				try {
					apdu_out = icc.isoCommand(pax_target, apdu_in);
				} catch (IccDevException e) {
					e.printStackTrace();
				}

				return apdu_out;
			}

			// type[0] is both the requested card type and, on return, the detected type. The
			// do-while runs at least once, even with timeout 0, and repeats while no card is found
			// and elapsedRealtime shows no more than timeout_msec passed.
			public byte[] clDetect(int timeout_msec, int[] type)
					throws RemoteException, InterruptedException {
				long timeMillis = SystemClock.elapsedRealtime();
				byte retCardNb[] = null;
				boolean detected = false;
				int seconds = 0;

				do {
					// Reset on each pass, so a card from an earlier call does not survive a failed
					// detect, including the card m1Auth would fall back on.
					detected = false;
					cardInfo = null;

					// For any request other than Mifare, up to five ISO14443_AB attempts are made,
					// then one ONLY_M attempt. detected records that the ONLY_M path ran, and that
					// later decides the Mifare classification.
					if (type[0] != CARDTYPE_MIFARE) {
						seconds = 5;
						try {
							while (seconds-- > 0) {
								cardInfo = picc.detect(EDetectMode.ISO14443_AB);
								if (cardInfo != null) {
									break;
								}
							}

							if (cardInfo == null) {
								cardInfo = picc.detect(EDetectMode.ONLY_M);
								detected = true;
							}
						} catch (PiccDevException e) {
							e.printStackTrace();
						}
					} else {
						try {
							cardInfo = picc.detect(EDetectMode.ONLY_M);
							detected = true;
						} catch (PiccDevException e) {
							e.printStackTrace();
						}
					}

				} while (SystemClock.elapsedRealtime() - timeMillis <= timeout_msec
						&& cardInfo == null);

				if (cardInfo != null) {
					retCardNb = cardInfo.getSerialInfo();

					// A card found on the ONLY_M path is reported as MIFARE. Otherwise a 7-byte
					// serial gives DESFIRE and any other length, such as 4, gives JAVA. With no
					// card, the type is UNKNOWN and null is returned.
					if (detected) {
						type[0] = CARDTYPE_MIFARE;
					} else {
						if (retCardNb.length == 7) {
							type[0] = CARDTYPE_DESFIRE;
						} else {
							type[0] = CARDTYPE_JAVA;
						}
					}
				} else {
					type[0] = CARDTYPE_UNKNOWN;
				}

				return retCardNb;
			}

			public void clDisconnect() {
				try {
					picc.remove(EPiccRemoveMode.HALT, (byte) 0);
				} catch (PiccDevException e) {
					e.printStackTrace();
				}
			}

			// The reply is dataOut followed by SW1 and SW2. For example, 2 data bytes plus 90 00
			// give a 4-byte array, and an empty dataOut gives only the two status bytes. Null is
			// returned when there is no response or on PiccDevException.
			public byte[] clSendApdu(byte[] apdu_in) throws RemoteException {
				try {
					ApduRespInfo apduRespInfo = picc.isoCommandByApdu((byte) 0,
							covertApduPax(apdu_in, apdu_in.length));
					if (apduRespInfo != null) {
						byte[] dataOut = apduRespInfo.getDataOut();
						byte apdu_out[] = new byte[dataOut.length + 2];

						if (dataOut.length > 0) {
							System.arraycopy(dataOut, 0, apdu_out, 0,
									dataOut.length);
						}

						apdu_out[apdu_out.length - 2] = apduRespInfo.getSwA();
						apdu_out[apdu_out.length - 1] = apduRespInfo.getSwB();
						return apdu_out;

					}

				} catch (PiccDevException e) {
					e.printStackTrace();
				}

				return null;
			}

			// Unlike clSendApdu, the bytes go unconverted to picc.isoCommand and its result is
			// returned as is, with no status words appended.
			public byte[] desfireSendApdu(byte[] apdu_in) throws RemoteException {
				try {
					byte apdu_out[] = picc.isoCommand((byte) 0, apdu_in);
					return apdu_out;
				} catch (PiccDevException e) {
					e.printStackTrace();
				}

				return null;
			}

			public byte[] extendedBCAbalance() {
				return new byte[0];
			}

			public byte[] extendedBCAtopup_1(String ID, String amount, String authCode,
					String sign, int mode) {
				return new byte[0];
			}

			public byte[] extendedBCAtopup_2(String AppID) {
				return new byte[0];
			}

			public byte[] extendedBCAcardInfo(String PatchTag) {
				return new byte[0];
			}

			public byte[] extendedIterate(byte[] apdu_in) {
				return new byte[0];
			}

			public boolean extendedBCAsetConfig(String AppID, String XML) {
				return false;
			}

			public String extendedBCAgetConfig() {
				return null;
			}

			public boolean extendedBCAsession_1(String ID, String amount, String[] plot,
					int[] sw12) {
				return false;
			}

			public boolean extendedBCAsession_2(String rrn, int[] sw12) {
				return false;
			}

			public boolean extendedBCAreversal(String rrn, String[] status,
					int[] sw12) {
				return false;
			}

			public boolean extendedBCAlastreport(String[] xml, int[] sw12) {
				return false;
			}

			public byte[] extendedBCAisMyCard() {
				return null;
			}

			public boolean extendedBCAlibVer(String[] res) {
				return false;
			}

			// keyType 0x41 selects TYPE_A and any other value selects TYPE_B. Returns true only
			// when a serial is available, from uid or else the last clDetect card, and picc.m1Auth
			// throws nothing. In every other case error[0] is set to 0x5001.
			public boolean m1Auth(byte block, byte keyType, byte[] password,
					byte[] uid, int[] error) throws RemoteException {
				try {
					EM1KeyType em1KeyType;

					if (keyType == 0x41) {
						em1KeyType = EM1KeyType.TYPE_A;
					} else {
						em1KeyType = EM1KeyType.TYPE_B;
					}

					byte[] serial = uid != null ? uid
							: (cardInfo != null ? cardInfo.getSerialInfo() : null);
					if (serial != null) {
						picc.m1Auth(em1KeyType, block, password, serial);
						return true;
					}
				} catch (PiccDevException e) {
					e.printStackTrace();
				}

				error[0] = 0x5001;
				return false;
			}

			public boolean m1ReadBlock(byte block, byte[] data_out, int[] error)
					throws RemoteException {
				try {
					// data_out must be at least res.length long, and only its first res.length
					// bytes are overwritten. On PiccDevException, error[0] becomes 0x5005.
					byte res[] = picc.m1Read(block);
					System.arraycopy(res, 0, data_out, 0, res.length);
					return true;
				} catch (PiccDevException e) {
					e.printStackTrace();
				}

				error[0] = 0x5005;
				return false;
			}

			public boolean m1WriteBlock(byte block, byte[] data_in, int[] error)
					throws RemoteException {
				try {
					// On PiccDevException, error[0] becomes 0x5006 and false is returned.
					picc.m1Write(block, data_in);
					return true;
				} catch (PiccDevException e) {
					e.printStackTrace();
				}

				error[0] = 0x5006;
				return false;
			}

			public boolean m1ValueOps(int valueOp, byte block, int value, int[] error)
					throws RemoteException {
				// Packs value little-endian: 0x01020304 becomes 04 03 02 01, and negative values
				// keep their two's-complement bytes.
				byte valB[] = new byte[4];

				valB[0] = (byte) value;
				valB[1] = (byte) (value >> 8);
				valB[2] = (byte) (value >> 16);
				valB[3] = (byte) (value >> 24);

				EM1OperateType operation;
				// valueOp 0 increments; any other value decrements.
				if (valueOp == 0) {
					operation = EM1OperateType.INCREMENT;
				} else {
					operation = EM1OperateType.DECREMENT;
				}

				try {
					// block is passed as both operand and target, so the result is written back
					// into the same block.
					picc.m1Operate(operation, block, valB, block);
					return true;
				} catch (PiccDevException e) {
					e.printStackTrace();
				}

				return false;
			}

			public void isodepClear() throws IOException {
			}

			public byte[] isodepSet(Tag tag) throws IOException {
				return null;
			}

			@Override
			public boolean magStripeRead(int timeout, String[] track1,
					String[] track2, String[] track3)
					throws InterruptedException, RemoteException {
				// Each call opens and resets the reader, then polls isSwiped in a tight loop until
				// timeout milliseconds of wall-clock time pass. A timeout of 0 or less gives a
				// single check.
				try {
					imag.open();
					imag.reset();
					long currentTime = System.currentTimeMillis();

					while (imag.isSwiped() == false) {
						if (System.currentTimeMillis() - currentTime >= timeout) {
							break;
						}
					}

					// Checked again because the loop also ends on timeout. Tracks go into element
					// 0 of each out array, and the reader is closed on the swipe path, the
					// no-swipe path and the exception path.
					if (imag.isSwiped() == true) {
						TrackData tData = imag.read();
						track1[0] = tData.getTrack1();
						track2[0] = tData.getTrack2();
						track3[0] = tData.getTrack3();										
						
						imag.close();
						return true;
					}
					
					imag.close();
				} catch (MagDevException e) {
					e.printStackTrace();
					try {
						imag.close();
					} catch (MagDevException e2) {
						e2.printStackTrace();
					}
				}

				return false;
			}

			@Override
			public void Beep() throws RemoteException {
				isys.beep(EBeepMode.FREQUENCE_LEVEL_6, 100);			
			}

			@Override
			public void Led(byte ledBits, boolean lightOnOff)
					throws RemoteException {
							
			}

			@Override
			public void close() {
				// Each device is closed in its own try, so an exception does not skip the closes
				// after it.
				try {
					picc.close();
				} catch (PiccDevException e) {
					e.printStackTrace();
				}
				try {
					imag.close();
				} catch (MagDevException e) {
					e.printStackTrace();
				}
				try {
					// All four slots are closed no matter which were powered on, whereas
					// samPowerOff closes only the one slot it maps.
					icc.close(PAX_SAM1_SLOT);
				} catch (IccDevException e) {
					e.printStackTrace();
				}
				try {
					icc.close(PAX_SAM2_SLOT);
				} catch (IccDevException e) {
					e.printStackTrace();
				}
				try {
					icc.close(PAX_SAM3_SLOT);
				} catch (IccDevException e) {
					e.printStackTrace();
				}
				try {
					icc.close(PAX_IC_SLOT);
				} catch (IccDevException e) {
					e.printStackTrace();
				}			
			}

			@Override
			public boolean storageEraseBlock(int index) {
				return false;
			}

			@Override
			public boolean storageExists() {
				return false;
			}

			@Override
			public boolean storageReadBlock(int index, byte[] data_out) {
				return false;
			}

			@Override
			public boolean storageReadBlockInfo(int index, int[] block_size,
					int[] available_blocks) {
				return false;
			}

			@Override
			public boolean storageReadInfo(int[] block_size, int[] total_blocks,
					int[] available_blocks) {
				return false;
			}

			@Override
			public boolean storageWriteBlock(int index, byte[] data_in) {
				return false;
			}

		});

		HAL.initializeDriver(context);
	}
}
