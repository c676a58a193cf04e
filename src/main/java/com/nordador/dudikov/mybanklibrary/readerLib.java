/*
 * Serves as the single entry point of a card-reader terminal. One readerLib owns a nativeLib for
 * the hardware (card polling, the card lock, on-board flash, LEDs, beeper, SAM power, raw Mifare
 * blocks and APDUs) and one library object per card scheme, each given default SAM slots when it
 * is built. The card operations (detect, balance, deduct, MIME and OKOtrip read/write, history)
 * probe the schemes in a fixed order grouped by card technology: Java-card schemes first, then
 * DESFire, then Mifare. The first scheme that claims the card writes its code into protocol[0],
 * and a later stage runs only while result is false and protocol[0] is still
 * PROTOCOL_BANK_UNKNOWN. Results come back as a boolean plus single-element output arrays, and the
 * deductMode and mifareCardSupport fields set between calls change how later operations behave.
 */
package com.nordador.dudikov.mybanklibrary;

import android.content.Context;
import android.nfc.Tag;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.OrganicDriver;

import java.io.IOException;
import java.util.Date;

/*
Param :
	int cardType. Jenis kartu (OrganicDriver.CARDTYPE_*) yang akan dicoba
	String terminalId. diisi ID Mesin EDC
	int amount. Nilai untuk proses deduct
	int[] protocol. Protocol bank (PROTOCOL_BANK_*) yang terdeteksi, PROTOCOL_BANK_UNKNOWN jika tidak ada
	int[] balance. Untuk proses Deduct, nilai akhir akan sisa balance di kartu. Untuk proses check balance, nilai akan berisi nilai saldo di kartu.
	String[] cardInfo. Isi 1 string memuat isi data info kartu
	String[] response. response atas request dari proses tertentu
	int[] errorCode. Array Length 1. kode error; untuk bca diambil dari 4 digit hexa pertama response
*/
public class readerLib
{
	/**
	 * Returned by getVersion and written to the log each time a reader is constructed.
	 */
	private static final String VERSION = "1.10";
	private static final String TAG = "ReaderLib";
	/**
	 * Each scheme object is created once in loadbankLibrary and reused by every later call, so
	 * slot and configuration setters called on it persist until the reader is discarded.
	 */
	private mandiriLib m_mandiriLibrary;
	private briLib m_briLibrary;
	private bcaLib m_bcaLibrary;
	private bniLib m_bniLibrary;
	private dkiLib m_dkiLibrary;
	private nobuLib m_nobuLibrary;
	private iconoxLib m_iconoxLibrary;
	private loketLib m_loketLibrary;
	private mddMoneyLib m_mddLibrary;
	/**
	 * Public, so callers can reach the hardware layer directly as well as through the forwarding
	 * methods below.
	 */
	public nativeLib nativeLibrary;

	/**
	 * Codes written into protocol[0] by the probing methods; each of those methods stores
	 * PROTOCOL_BANK_UNKNOWN there first, and that value stays when no scheme claims the card.
	 */
	public static final int PROTOCOL_BANK_MANDIRI = 48;
	public static final int PROTOCOL_BANK_BRI_JAVA = 49;
	public static final int PROTOCOL_BANK_BRI_DESFIRE = 50;
	/**
	 * readerDetectApplet reports this code when mandiriAppletAvail is asked for the new applet;
	 * the probing methods choose it when mandiriGetCardVersion returns 0x83.
	 */
	public static final int PROTOCOL_BANK_MANDIRI_NEWAPPLET = 304;
	public static final int PROTOCOL_BANK_MANDIRI_CARD = 816;
	public static final int PROTOCOL_BANK_MANDIRI_TOPUP = 64;
	/**
	 * readerDetectApplet writes these two codes as the literals 560 and 561, so changing a value
	 * here does not change what that method reports.
	 */
	public static final int PROTOCOL_BANK_MANDIRI_OFFLINE_KAOLD = 560;
	public static final int PROTOCOL_BANK_MANDIRI_OFFLINE_KANEW = 561;
	public static final int PROTOCOL_BANK_BNI_CARD = 819;
	public static final int PROTOCOL_BANK_BNI = 51;
	public static final int PROTOCOL_BANK_DKI = 52;
	public static final int PROTOCOL_BANK_DKI_NEW = 55;
	public static final int PROTOCOL_BANK_BCA = 53;
	public static final int PROTOCOL_BANK_NOBU = 54;
	public static final int PROTOCOL_BANK_ICONOX = 80;

	public static final int PROTOCOL_BANK_LOKET = 98;
	/**
	 * MDD_TICKETING and MDD_MONEY share the value 99, so after readerGetBalance or readerDeduct a
	 * caller reading protocol[0] gets the same code from either path.
	 */
	public static final int PROTOCOL_BANK_MDD_TICKETING = 99;
	public static final int PROTOCOL_BANK_MDD_MONEY = 99;
	public static final int PROTOCOL_BANK_MDD_SINGLETRIP = 96;
	public static final int PROTOCOL_BANK_MDD_CLOSELOOP = 97;

	/**
	 * Apart from being the "no match" result, this value gates the DESFire and Mifare stages: they
	 * run only while protocol[0] still holds it.
	 */
	public static final int PROTOCOL_BANK_UNKNOWN = 255;
	/**
	 * Controls whether readerDetectCard, readerGetBalance and readerDeduct enter their Mifare
	 * stage; loadbankLibrary sets it to false, so enableMifareClassicBaseCard must be called after
	 * construction to turn it on.
	 */
	private boolean mifareCardSupport = false;
	/**
	 * Set to true only by the constructor that takes externalSam; read back through
	 * hasExternalSam.
	 */
	private boolean hasSlave = false;
	/**
	 * Passed only to mandiriDeductJNI in readerDeduct; the other schemes' deducts ignore it.
	 */
	private byte deductMode = DEDUCT_SIMULATE_NORMAL;
	public static final byte DEDUCT_SIMULATE_POSTCOMMIT = 0x4E;
	public static final byte DEDUCT_SIMULATE_NORMAL = 0x31;
	public static final byte DEDUCT_SIMULATE_PRECOMMIT = 0x4F;
	public static final byte FILE_NO1=0x01;
	public static final byte FILE_NO2=0x02;

	public static final byte key_typeA=0x41;
	public static final byte key_typeB=0x40;
	/**
	 * Runs once, when the class is first initialised and before any constructor, so the native
	 * "reader-lib" library is in place before nativeLib or a scheme object is created; if it
	 * cannot be loaded, class initialisation fails and no reader can be built.
	 */
	static
	{
		System.loadLibrary("reader-lib");
	}


	/**
	 * emulationMode is accepted but not read here; metroModel goes to both nativeLib and the DKI
	 * library created in loadbankLibrary.
	 */
	public readerLib(Context ctx, boolean emulationMode, int metroModel) throws Exception
	{
		nativeLibrary = new nativeLib(ctx, metroModel);
		loadbankLibrary(ctx , metroModel);
	}
	/**
	 * Same as the three-argument constructor, except that nativeLib also receives externalSam and
	 * hasSlave is set to true after the scheme libraries are loaded.
	 */
	public readerLib(Context ctx, boolean emulationMode, int metroModel, int externalSam) throws Exception
	{
		nativeLibrary = new nativeLib(ctx, metroModel, externalSam);
		loadbankLibrary(ctx , metroModel);
		hasSlave = true;
	}

	/**
	 * Builds every scheme object and assigns its default slots: SAM slot 0 for the mandiri, bca,
	 * bni and bri objects, SAM slot 1 for the dki, iconox and nobu objects, and 0x0F as the KA/C2C
	 * slot for mandiri and bni. The readerXxxSetSamSlot methods override these defaults
	 * afterwards.
	 */
	private void loadbankLibrary(Context ctx, int metroModel) throws Exception
	{
		m_mandiriLibrary = new mandiriLib();
		m_mandiriLibrary.mandiriSetSamSlot(0);
		m_mandiriLibrary.mandiriSetKaC2CSlot(0x0F);
		m_bcaLibrary = new bcaLib();
		m_bcaLibrary.BCASetSamSlot(0);
		m_bniLibrary = new bniLib(ctx);
		m_bniLibrary.bniSetSamSlotJNI(0);
		m_bniLibrary.bniSetKaSlotJNI(0x0F);
		m_briLibrary = new briLib();
		m_briLibrary.briSetSamSlot(0);

		m_dkiLibrary = new dkiLib(ctx, metroModel, 0);
		m_dkiLibrary.dkiSetSamSlot(1);
		// DKI starts in dev mode; the public dkiSetDevMode can switch it off.
		m_dkiLibrary.dkiSetDevMode(true);
		m_iconoxLibrary = new iconoxLib();
		m_iconoxLibrary.iconoxSetSamSlot(1);
		m_nobuLibrary = new nobuLib();
		m_nobuLibrary.nobuSetSamSlot(1);

		m_loketLibrary = new loketLib();
		m_mddLibrary = new mddMoneyLib();


		// Reset here, so constructing a reader always leaves Mifare probing disabled.
		mifareCardSupport = false;
		Log.v(TAG, getVersion());
	}
	public boolean hasExternalSam()
	{
		return hasSlave;
	}
	public String getVersion()
	{
		return VERSION;
	}
	public String getDeviceSN()
	{
		return nativeLibrary.readSN();
	}
	public void enableMifareClassicBaseCard(boolean enabled)
	{
		mifareCardSupport = enabled;
	}	
	// one of DEDUCT_SIMULATE_NORMAL (default), DEDUCT_SIMULATE_POSTCOMMIT, DEDUCT_SIMULATE_PRECOMMIT
	public void setDeductMode(byte config)
	{
		deductMode = config;
	}
	/**
	 * Any exception thrown by the native poll is printed and swallowed, so a false return covers
	 * both "no card found" and "poll failed"; craddr, atr and cardLen are filled by findCardJNI.
	 */
	public boolean findCard(int cardType, byte []craddr, byte []atr, int[]cardLen)
	{
		boolean result = false;
		try
		{
			result = nativeLibrary.findCardJNI(cardType, craddr, atr, cardLen);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}	
	/**
	 * Hands the Android Tag to the native layer, which sends the card exchanges of the following
	 * calls through it; pair it with unlockCard once the transaction is over.
	 */
	public void lockCard(Tag mTag)
	{
		nativeLibrary.setIsoDepJNI(mTag);
	}
	public void unlockCard()
	{
		nativeLibrary.clrIsoDepJNI();
	}	
	public void readerClDisconnect() throws Exception
	{
		nativeLibrary.clDisconnect();
	}
	public boolean readerFlashAvail()
	{
		return nativeLibrary.storageExists();
	}
	/**
	 * The flash wrappers return the native result unchanged; sizes and counts come back in the
	 * single-element arrays.
	 */
	public boolean readerFlashInfo(int []blocks, int []blockSize, int []freeBlocks)
	{
		return nativeLibrary.storageReadInfo(blocks, blockSize, freeBlocks);
	}
	public boolean readerFlashBlockInfo(int blockNo, int []usedByte, int []freeByte)
	{
		return nativeLibrary.storageReadBlockInfo(blockNo, usedByte, freeByte);
	}
	public boolean readerFlashReadBlock(int blockNo, byte []dataToRead)
	{
		return nativeLibrary.storageReadBlock(blockNo, dataToRead);
	}
	public boolean readerFlashWriteBlock(int blockNo, byte []dataToWrite)
	{
		return nativeLibrary.storageWriteBlock(blockNo, dataToWrite);
	}
	/**
	 * Writes MIME data to whichever scheme claims the card, probing in the order mandiri, bni, new
	 * dki (Java), then bri (DESFire), then old dki (Mifare). The Mifare stage here does not look
	 * at mifareCardSupport. A Java-card scheme that claims the card sets protocol[0] even if its
	 * write fails, which keeps the DESFire and Mifare stages from running.
	 */
	public boolean readerWriteMime(int cardType, byte keyType, byte blockNo, int []protocol, byte[] response, int[] errCode) throws Exception
	{
		boolean result = false;
		String[] myCardID = new String[1];
		int[] myProtocol = new int[1];
		protocol[0] = PROTOCOL_BANK_UNKNOWN;

		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{
			// The mandiri object writes its whole MIME record from response; blockNo and keyType
			// are not passed to it.
			if ( m_mandiriLibrary.mandiriIsMyCardMimeJNI(errCode) )
			{
				if ( m_mandiriLibrary.mandiriGetCardVersion() == 0x83 )
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI_NEWAPPLET;
				}
				else
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI;
				}
				result = m_mandiriLibrary.mandiriWriteMimeJNI(response,errCode);

			}
			else if ( m_bniLibrary.bniIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				// For BNI card versions other than 6, a plain write is tried first. If it fails,
				// the card is selected again, the SAM is activated and a secure write is done.
				// Version 6 goes straight to the secure path, and there result stays false when
				// SAM activation fails.
				if ( m_bniLibrary.bniCLCardVersionJNI() != 6 )
				{
					result = m_bniLibrary.bniWriteMimeJNI(blockNo, response, errCode);
					if (!result)
					{
						if ( m_bniLibrary.bniIsMyCardJNI(myCardID) )
						{
							if ( m_bniLibrary.bniSamActivateJNI(errCode))
							{
								result = m_bniLibrary.bniSecureWriteMimeJNI(blockNo, response, errCode);
							}
						}
					}
				}
				else
				{
					if ( m_bniLibrary.bniSamActivateJNI(errCode))
					{
						result = m_bniLibrary.bniSecureWriteMimeJNI(blockNo, response, errCode);
					}
					else
					{
						result = false;
					}
				}
			}
			else if (m_dkiLibrary.dkiNewIsMyCardJNI(myCardID, myProtocol) )
			{
				protocol[0] = PROTOCOL_BANK_DKI_NEW;

				// Read-modify-write of record 11: the 64-byte record is read, the first
				// response.length bytes are overwritten and all 64 bytes are written back, so the
				// bytes past the caller's data keep their card values. response must be at most 64
				// bytes, or System.arraycopy throws; if the read fails, nothing is written.
				byte []oriData = new byte[64];
				result = m_dkiLibrary.dkiReadMimeJNI((byte)11, oriData, errCode);
				if ( result )
				{
					System.arraycopy(response, 0, oriData, 0, response.length);
					result = m_dkiLibrary.dkiWriteMimeJNI((byte)11, oriData, errCode);
				}
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			// Reached only if no Java-card scheme claimed the card; keyType and blockNo are passed
			// through to the bri write.
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				result = m_briLibrary.briWriteMimeJNI(keyType, blockNo, response, errCode);
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_MIFARE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_dkiLibrary.dkiOldIsMyCardJNI(myCardID, myProtocol) )
			{
				protocol[0] = PROTOCOL_BANK_DKI;
				// The old Mifare DKI layout is handled the same way with a 48-byte buffer, so
				// response may be at most 48 bytes here.
				byte []oriData = new byte[48];
				result = m_dkiLibrary.dkiOldReadMimeJNI(oriData, errCode);
				if ( result )
				{
					System.arraycopy(response, 0, oriData, 0, response.length);
					result = m_dkiLibrary.dkiOldWriteMimeJNI(oriData, errCode);
				}
			}
		}
		return result;
	}
	/* cardType -> card type filter | response -> mime selected data | errCode -> error code*/
	public boolean readerReadMime(int cardType, byte keyType, byte blockno, int []protocol, byte[] response, int[] errCode) throws Exception
	{
		boolean result = false;
		String[] myCardID = new String[1];
		protocol[0] = PROTOCOL_BANK_UNKNOWN;
		int[] myProtocol = new int[1];
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{
			if ( m_mandiriLibrary.mandiriIsMyCardMimeJNI(errCode) )
			{
				if ( m_mandiriLibrary.mandiriGetCardVersion() == 0x83 )
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI_NEWAPPLET;
				}
				else
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI;
				}
				result = m_mandiriLibrary.mandiriReadMimeJNI(response, errCode);
			}
			else if ( m_bniLibrary.bniIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				
				// BNI card version 6 is read only through the secure path.
				if ( m_bniLibrary.bniCLCardVersionJNI() == 6 )
				{
					result = m_bniLibrary.bniSecureReadMimeJNI(blockno, response, errCode);
				}
				else
				{
					result = m_bniLibrary.bniReadMimeJNI(blockno, response, errCode);
					// Checks whether every byte except the last two is 0xFF. For example, with an
					// 18-byte response, indices 0 to 15 are checked; if all are 0xFF, the plain
					// read is treated as blank. With a response shorter than 3 bytes the loop
					// checks nothing and allBlank stays true.
					boolean allBlank = true;
					for (int idx=0; idx<response.length - 2; idx++)
					{
						 if ( (response[idx] & 0xFF) != 0xFF )
						 {
							allBlank = false;
							break;
						 }	
					}
					if ( allBlank )
					{
						Log.d(TAG, "All Blank");
					}
					else
					{
						Log.d(TAG, "Contain Any Data");
					}
					// A secure read replaces the plain one when the plain read failed or returned
					// only 0xFF. Its result and data overwrite the earlier ones.
					if ( !result || allBlank)
					{
						result = m_bniLibrary.bniSecureReadMimeJNI(blockno, response, errCode);
					}
				}
			}
			else if (m_dkiLibrary.dkiNewIsMyCardJNI(myCardID,myProtocol) )
			{

				protocol[0] = PROTOCOL_BANK_DKI_NEW;
				// Reads all 64 bytes of record 11 but returns only the first response.length
				// bytes; response must be no longer than 64.
				byte []oriData = new byte[64];
				result = m_dkiLibrary.dkiReadMimeJNI((byte)11, oriData, errCode);
				if ( result )
				{
					System.arraycopy(oriData, 0, response, 0, response.length);
				}
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				result = m_briLibrary.briReadMimeJNI(keyType, blockno, response, errCode);
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_MIFARE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_dkiLibrary.dkiOldIsMyCardJNI(myCardID,myProtocol) )
			{
				protocol[0] = PROTOCOL_BANK_DKI;
				// The same partial copy from a 48-byte old-layout buffer, so response may be at
				// most 48 bytes.
				byte []oriData = new byte[48];
				result = m_dkiLibrary.dkiOldReadMimeJNI(oriData, errCode);
				if ( result )
				{
					System.arraycopy(oriData, 0, response, 0, response.length);
				}
			}
		}
		return result;
	}
	/**
	 * Writes OKOtrip MIME data. Only three schemes are probed, bni then new dki (Java) then bri
	 * (DESFire); there is no Mifare stage.
	 */
	public boolean readerWriteOKOtrip(int cardType, int []protocol, byte[] response, int[] errCode) throws Exception
	{
		boolean result = false;
		String[] myCardID = new String[1];
		int[] myProtocol = new int[1];
		protocol[0] = PROTOCOL_BANK_UNKNOWN;

		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{
			if ( m_bniLibrary.bniIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				result = m_bniLibrary.bniWriteMimeOkOtripJNI(response, errCode);

			}
			else if (m_dkiLibrary.dkiNewIsMyCardJNI(myCardID,myProtocol) )
			{
				protocol[0] = PROTOCOL_BANK_DKI_NEW;
				byte []oriData = new byte[64];
				// Same read-modify-write pattern as readerWriteMime, using the OKOtrip record: up
				// to response.length bytes replace the front of the 64-byte record.
				result = m_dkiLibrary.dkiReadMimeOkOtripJNI(oriData, errCode);
				if ( result )
				{
					System.arraycopy(response, 0, oriData, 0, response.length);
					result = m_dkiLibrary.dkiWriteMimeOkOtripJNI(oriData, errCode);
				}
				// dkiNewIsMyCardJNI is called again whether the write succeeded or not, and its
				// return value is discarded, so it never changes result.
				m_dkiLibrary.dkiNewIsMyCardJNI(myCardID,myProtocol);
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				// Unlike readerWriteMime's bri branch, the SAM is activated first; if activation
				// fails, result stays false and errCode holds the activation's code.
				if ( m_briLibrary.briSamActivateJNI(errCode) )
				{
					result = m_briLibrary.briWriteMimeOkOtripJNI(response, errCode);
				}
			}
		}

		return result;
	}
	/**
	 * Read counterpart of readerWriteOKOtrip, with the same three schemes and the same extra
	 * dkiNewIsMyCardJNI call after the new-dki read.
	 */
	public boolean readerReadOKOtrip(int cardType, int []protocol, byte[] response, int[] errCode) throws Exception
	{
		boolean result = false;
		String[] myCardID = new String[1];
		int[] myProtocol = new int[1];
		protocol[0] = PROTOCOL_BANK_UNKNOWN;

		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{
			if ( m_bniLibrary.bniIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				result = m_bniLibrary.bniReadMimeJOkOtripNI(response, errCode);
			}
			else if (m_dkiLibrary.dkiNewIsMyCardJNI(myCardID,myProtocol) )
			{
				protocol[0] = PROTOCOL_BANK_DKI_NEW;

				byte []oriData = new byte[64];
				result = m_dkiLibrary.dkiReadMimeOkOtripJNI(oriData, errCode);
				if ( result )
				{
					System.arraycopy(oriData, 0, response, 0, response.length);
				}
				m_dkiLibrary.dkiNewIsMyCardJNI(myCardID,myProtocol);
			}

		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				if ( m_briLibrary.briSamActivateJNI(errCode) )
				{
					result = m_briLibrary.briReadMimeOkOtripJNI(response, errCode);
				}
			}
		}

		return result;
	}
	/**
	 * Lists every applet the card reports, rather than only the first. Each available applet
	 * appends its protocol code at the next free index of protocol, and the count is stored in
	 * totApp[0]. There are twelve checks, so protocol needs room for up to twelve entries; a card
	 * reporting none gives totApp[0] = 0 and protocol untouched.
	 */
	public void readerDetectApplet(int cardtech, int[] protocol, byte[] totApp) throws Exception
	{
		int totApplet = 0;
		// The mandiri object is asked twice, with false and then true, so a card carrying both
		// applets yields both PROTOCOL_BANK_MANDIRI and PROTOCOL_BANK_MANDIRI_NEWAPPLET.
		if ( m_mandiriLibrary.mandiriAppletAvail(cardtech, false) )
		{
			Log.d(TAG, "Mandiri Old");
			protocol[totApplet] = PROTOCOL_BANK_MANDIRI;
			totApplet ++;
		}
		if ( m_mandiriLibrary.mandiriAppletAvail(cardtech, true) )
		{
			Log.d(TAG, "Mandiri new");
			protocol[totApplet] = PROTOCOL_BANK_MANDIRI_NEWAPPLET;
			totApplet ++;
		}
		if ( m_mandiriLibrary.mandiriAppletCardAvail(cardtech) )
		{
			Log.d(TAG, "Mandiri Emoney");
			protocol[totApplet] = PROTOCOL_BANK_MANDIRI_CARD;
			totApplet ++;
		}
		if ( m_mandiriLibrary.mandiriOfflineAppletAvail(cardtech, false) )
		{
			Log.d(TAG, "Mandiri Ka Old");
			protocol[totApplet] = 560;
			totApplet ++;
		}
		if ( m_mandiriLibrary.mandiriOfflineAppletAvail(cardtech, true) )
		{
			Log.d(TAG, "Mandiri Ka New");
			protocol[totApplet] = 561;
			totApplet ++;
		}
		if ( m_bniLibrary.bniAppletAvail(cardtech) )
		{
			Log.d(TAG, "BNI");
			protocol[totApplet] = PROTOCOL_BANK_BNI;
			totApplet ++;
		}
		if ( m_bniLibrary.bniAppletCardAvail(cardtech) )
		{
			Log.d(TAG, "BNI TapCash");
			protocol[totApplet] = PROTOCOL_BANK_BNI_CARD;
			totApplet ++;
		}
		if ( m_briLibrary.briAppletAvail(cardtech) )
		{
			Log.d(TAG, "BRI");
			protocol[totApplet] = PROTOCOL_BANK_BRI_DESFIRE;
			totApplet ++;
		}
		if ( m_dkiLibrary.dkiAppletAvail(cardtech, false) )
		{
			Log.d(TAG, "DKI OLD");
			protocol[totApplet] = PROTOCOL_BANK_DKI;
			totApplet ++;
		}
		if ( m_dkiLibrary.dkiAppletAvail(cardtech, true) )
		{
			Log.d(TAG, "DKI NEW");
			protocol[totApplet] = PROTOCOL_BANK_DKI_NEW;
			totApplet ++;
		}
		if ( m_bcaLibrary.BCAApletAvail(cardtech) )
		{
			Log.d(TAG, "BCA");
			protocol[totApplet] = PROTOCOL_BANK_BCA;
			totApplet ++;
		}
		if ( m_nobuLibrary.nobuApletAvail(cardtech) )
		{
			Log.d(TAG, "NOBU");
			protocol[totApplet] = PROTOCOL_BANK_NOBU;
			totApplet ++;
		}
		totApp[0] = (byte)totApplet;
	}
	/**
	 * Identifies the card scheme without a transaction. Probe order: mandiri, bni, new dki,
	 * iconox, nobu, bca (Java), then bri (DESFire), then, only when mifareCardSupport is true, old
	 * dki, loket, mdd money (Mifare). cardInfo is filled only on the paths that pass it (mandiri,
	 * new dki, bca); the others write their identifier into a local array that is discarded.
	 */
	public boolean readerDetectCard(int cardType, int []protocol, String[] cardInfo) throws Exception
	{
		boolean result = false;
		String[] myCardID = new String[1];
		int[] myProtocol = new int[1];
		int[] sw = new int[1];
		protocol[0] = PROTOCOL_BANK_UNKNOWN;

		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{			
			// The card version read right after this check selects between the two mandiri
			// protocol codes; 0x83 gives the new-applet code.
			if ( m_mandiriLibrary.mandiriIsMyCardJNI(myCardID,cardInfo,sw) )
			{
				if ( m_mandiriLibrary.mandiriGetCardVersion() == 0x83 ) 

				{
					protocol[0] = PROTOCOL_BANK_MANDIRI_NEWAPPLET;
				}
				else
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI;
				}
				result = true;
			}
			else if ( m_bniLibrary.bniIsMyCardJNI(myCardID))
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				result = true;
			}
			else if (m_dkiLibrary.dkiNewIsMyCardJNI(myCardID,myProtocol) )
			{
				m_dkiLibrary.dkiCardInfoJNI(cardInfo);
				protocol[0] = PROTOCOL_BANK_DKI_NEW;
				result = true;
				
			}
			else if (m_iconoxLibrary.iconoxIsMyCardJNI(myCardID,myProtocol) )
			{
				protocol[0] = PROTOCOL_BANK_ICONOX;
				result = true;
				
			}
			else if (m_nobuLibrary.nobuIsMyCardJNI(myCardID,myProtocol) )
			{
				protocol[0] = PROTOCOL_BANK_NOBU;
				result = true;
				
			}
			else if (m_bcaLibrary.BCAIsMyCard(cardInfo) )
			{
				protocol[0] = PROTOCOL_BANK_BCA;
				result = true;
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(myCardID) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				result = true;
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_MIFARE )
		{
			if ( mifareCardSupport )
			{
				if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_dkiLibrary.dkiOldIsMyCardJNI(myCardID,myProtocol) )
				{
					protocol[0] = PROTOCOL_BANK_DKI;
					result = true;
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_loketLibrary.loketIsMyCardJNI(myCardID,myProtocol))
				{
					protocol[0] = PROTOCOL_BANK_LOKET;
					result = true;
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_mddLibrary.mddMoneyIsMyCardJNI(myCardID,myProtocol))
				{
					protocol[0] = PROTOCOL_BANK_MDD_MONEY;
					result = true;
				}
			}
		}

		return result;
	}
	/**
	 * Reads the balance using the same probe order as readerDetectCard, with mdd ticketing added
	 * as the first Mifare check. errCode starts at 0xFFFE, a value the mandiri probe compares
	 * against just below. cardInfoShared receives the identifier or info from whichever probe
	 * runs, and a probe that does not match may still have written to it.
	 */
	public boolean readerGetBalance(int cardType, String terminalId, int []protocol, int[]balance, String[] cardInfoShared, int[] errCode) throws Exception
	{
		boolean result = false;
		String[] response = new String[1];
		int[] sessionType = new int[1];
		int[] logted = new int[1];
		int[] sessionId = new int[1];
		
		protocol[0] = PROTOCOL_BANK_UNKNOWN;
		errCode[0] = 0xFFFE;
		
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{
			// response serves here only as a scratch output of the mandiri probe; it is reused
			// later for the bca answer.
			if ( m_mandiriLibrary.mandiriIsMyCardJNI(cardInfoShared,response,errCode) )
			{
				if ( m_mandiriLibrary.mandiriGetCardVersion() == 0x83 ) 
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI_NEWAPPLET;
				}
				else
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI;
				}
				result = m_mandiriLibrary.mandiriGetBalanceJNI(terminalId, balance, errCode);
			}
			else if ( errCode[0] == 0xFFFE )
			{
				// errCode tidak berubah: bank lain tidak dicoba, result = false
			}
			else if ( m_bniLibrary.bniIsMyCardJNI(cardInfoShared))
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				result = m_bniLibrary.bniGetBalanceJNI(cardInfoShared, balance, errCode);
			}
			else if (m_dkiLibrary.dkiNewIsMyCardJNI(cardInfoShared,balance) )
			{
				protocol[0] = PROTOCOL_BANK_DKI_NEW;
				result = true;
				
			}
			else if (m_iconoxLibrary.iconoxIsMyCardJNI(cardInfoShared,balance) )
			{
				protocol[0] = PROTOCOL_BANK_ICONOX;
				result = true;
				
			}
			else if (m_nobuLibrary.nobuIsMyCardJNI(cardInfoShared,balance) )
			{
				protocol[0] = PROTOCOL_BANK_NOBU;
				result = true;
				
			}
			else if (m_bcaLibrary.BCAIsMyCard(response))
			{
				int []bcaBalance = new int[1];
				protocol[0] = PROTOCOL_BANK_BCA;
				// The bca balance goes into a local array first. The first four characters of
				// response[0] are parsed as hex into errCode, so "0000…" gives 0 and "1234…" gives
				// 4660. Only on 0 is balance updated. response[0] must be at least four hex
				// characters when non-empty, or substring or parseInt throws. result comes from
				// BCACheckBalance independently of errCode.
				result = m_bcaLibrary.BCACheckBalance(bcaBalance, cardInfoShared, response);
				if ( response[0].length() > 0 )
				{	
					errCode[0] =  Integer.parseInt(response[0].substring(0,4), 16);
					if ( errCode[0] == 0 )
					{
						balance[0] = bcaBalance[0];
					}
				}
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(cardInfoShared) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				// BRI needs the SAM activated and the card authenticated before the balance read.
				// A failure at either step leaves result false, with its code in errCode.
				if ( m_briLibrary.briSamActivateJNI(errCode) )
				{
					if (m_briLibrary.briCardAuthJNI(errCode))
					{
						result = m_briLibrary.briGetBalanceJNI(balance, errCode);
					}
				}
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_MIFARE )
		{
			if ( mifareCardSupport )
			{
				// The Mifare checks form one else-if chain, so at most one Mifare scheme is probed
				// successfully per call. The mdd ticketing probe returns balance together with
				// session details that are held only in local arrays here.
				if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_mddLibrary.mddTicketingIsMyCardJNI(cardInfoShared,balance,sessionType,logted,sessionId) )
				{
					protocol[0] = PROTOCOL_BANK_MDD_TICKETING;
					result = true;
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_dkiLibrary.dkiOldIsMyCardJNI(cardInfoShared,balance) )
				{
					// After the old dki probe has filled balance, its session is closed with
					// false; the close may overwrite errCode.
					m_dkiLibrary.dkiOldSessionClose(false, errCode);
					protocol[0] = PROTOCOL_BANK_DKI;
					result = true;
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_loketLibrary.loketIsMyCardJNI(cardInfoShared,balance) )
				{
					protocol[0] = PROTOCOL_BANK_LOKET;
					result = true;
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_mddLibrary.mddMoneyIsMyCardJNI(cardInfoShared,balance) )
				{
					protocol[0] = PROTOCOL_BANK_MDD_MONEY;
					result = true;
				}
			}

		}
		return result;
	}
	/* deduct operation, cardType -> card type filter, terminalId -> terminal id, amount,
	 * protocol -> detected bank protocol, balance -> balance left in card, cardInfoShared -> card info,
	 * response -> transaction response, sw -> error code */
	public boolean readerDeduct(int cardType, String terminalId, int amount, int[] protocol,
			int[] balance, String[] cardInfoShared, String[] response, int[] sw) throws Exception
	{
		boolean result = false;
		String[] myCardID = new String[1];
		int[] sessionType = new int[1];
		int[] logted = new int[1];
		int[] sessionId = new int[1];


		protocol[0] = PROTOCOL_BANK_UNKNOWN;
		sw[0] = 0x10FF;
		Log.d(TAG, "reader-deduct");
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{
			// myCardID is a scratch output here; the bca branch reuses it as the response array of
			// its own probe.
			if ( m_mandiriLibrary.mandiriIsMyCardJNI(cardInfoShared,myCardID,sw) )
			{
				if ( m_mandiriLibrary.mandiriGetCardVersion() == 0x83 ) 
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI_NEWAPPLET;
				}
				else
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI;
				}
				// deductMode, set with setDeductMode, is passed only on this path.
				result = m_mandiriLibrary.mandiriDeductJNI(deductMode, terminalId, amount,
						balance, response, sw);
			}
			else if ( m_bniLibrary.bniIsMyCardJNI(cardInfoShared))
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				// The BNI debit runs only after the SAM activates; otherwise result stays false
				// and sw holds the activation code.
				if ( m_bniLibrary.bniSamActivateJNI(sw))
				{
					result = m_bniLibrary.bniClDebitJNI(terminalId, amount, balance, response, sw);
				}
			}
			else if (m_dkiLibrary.dkiNewIsMyCardJNI(cardInfoShared,balance) )
			{
				protocol[0] = PROTOCOL_BANK_DKI_NEW;
                // The new dki deduct needs the card info string that dkiNewIsMyCardJNI just wrote
                // into cardInfoShared[0], so the probe must come first.
                if ( !m_dkiLibrary.dkiNewDeductJNI(cardInfoShared[0],terminalId, amount, balance, response,sw) )
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
			}
			else if (m_iconoxLibrary.iconoxIsMyCardJNI(cardInfoShared,balance) )
			{
				protocol[0] = PROTOCOL_BANK_ICONOX;
				if ( !m_iconoxLibrary.iconoxDeductJNI(terminalId, amount, balance, response,sw) )
				{
					result = false;
				}
				else
				{
					result = true;
				}
			}
			else if (m_nobuLibrary.nobuIsMyCardJNI(cardInfoShared,balance) )
			{
				protocol[0] = PROTOCOL_BANK_NOBU;
				if ( !m_nobuLibrary.nobuDeductJNI(terminalId, amount, balance, response,sw) )
				{
					result = false;
				}
				else
				{
					result = true;
				}
			}
			else if (m_bcaLibrary.BCAIsMyCard(myCardID) )
			{

				int []serial = new int[1];
				int []bcaBalance = new int[1];
				protocol[0] = PROTOCOL_BANK_BCA;
				// BCACheckBalance fills cardInfoShared and a local balance before the SAM is
				// initialised; its return value is not checked.
				m_bcaLibrary.BCACheckBalance(bcaBalance, cardInfoShared, myCardID);
				if ( m_bcaLibrary.BCAInitialSAM(m_bcaLibrary.BCAGetSamSlot(), response) )
				{
					Log.d(TAG, String.format("Java Amount : %,d", amount));
					// On success, sw is parsed from the first four hex characters of response[0]
					// as in readerGetBalance. When it is 0, balance[0] takes the value
					// BCADebitBalance wrote into serial, while bcaBalance is not copied out.
					result = m_bcaLibrary.BCADebitBalance(m_bcaLibrary.BCAGetSamSlot(), terminalId, amount, bcaBalance, serial,  response);
					if ( response[0].length() > 0 )
					{	
						sw[0] =  Integer.parseInt(response[0].substring(0,4), 16);
						if ( sw[0] == 0 )
						{
							balance[0] = serial[0];
						}
					}
				}
				else
				{
					// When SAM initialisation fails, its response code is still parsed into sw if
					// present, so the caller sees the SAM's status with a false result.
					if ( response[0].length() > 0 )
					{
						sw[0] =  Integer.parseInt(response[0].substring(0,4), 16);
					}
					result = false;
				}
			}
			
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(cardInfoShared) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				if ( m_briLibrary.briSamActivateJNI(sw) )
				{
					if ( m_briLibrary.briCardAuthJNI(sw) )
					{
						result = m_briLibrary.briClDebitJNI(terminalId, amount, balance, response, sw);
					}
				}
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_MIFARE )
		{
			if ( mifareCardSupport )
			{
				if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_mddLibrary.mddTicketingIsMyCardJNI(cardInfoShared,balance,sessionType,logted,sessionId) )
				{
					// The ticketing deduct takes the current time as whole seconds since the Unix
					// epoch cast to int, e.g. 1,700,000,000,123 ms gives 1,700,000,000. The cast
					// holds values up to 2,147,483,647 seconds.
					Date tDate = new java.util.Date();
					int ttp = (int)(tDate.getTime() / 1000L);
					result = m_mddLibrary.mddTicketingDeductJNI(ttp, amount, balance, response, sw);
                    // protocol[0] is set only when the ticketing deduct succeeds, so a failed
                    // attempt reports UNKNOWN with the deduct's sw; the else-if chain means no
                    // other Mifare scheme is tried.
                    if ( result )
                    {
                        protocol[0] = PROTOCOL_BANK_MDD_TICKETING;
                    }
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_dkiLibrary.dkiOldIsMyCardJNI(cardInfoShared,balance) )
				{
					protocol[0] = PROTOCOL_BANK_DKI;
					result = m_dkiLibrary.dkiOldDeductJNI(terminalId, amount, balance, response, sw);
					// The session close gets its own status array so that it cannot overwrite the
					// sw produced by the deduct; it is told whether the deduct succeeded.
					int []newSw = new int[1];
					m_dkiLibrary.dkiOldSessionClose(result, newSw);
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_loketLibrary.loketIsMyCardJNI(cardInfoShared,balance) )
				{
					protocol[0] = PROTOCOL_BANK_LOKET;
					result = m_loketLibrary.loketxDeductJNI(terminalId, amount, balance, response, sw);
				}
				else if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_mddLibrary.mddMoneyIsMyCardJNI(cardInfoShared,balance) )
				{
					// As with ticketing, mdd money reports its protocol only on success.
					result = m_mddLibrary.mddMoneyDeductJNI(terminalId, amount, balance, response, sw);
					if ( result )
					{
						protocol[0] = PROTOCOL_BANK_MDD_MONEY;
					}
				}
			}
		}
		return result;
	}
	/**
	 * The mdd ticketing wrappers below forward straight to the mddMoneyLib object and return its
	 * result unchanged. The keys and config set here stay on that object for later ticketing
	 * calls.
	 */
	public void readerMddTicketingSetKey(String checksum, String keyConfig, String keyTransaction)
	{
		m_mddLibrary.mddTicketingSetKey(checksum, keyConfig, keyTransaction);
	}
	public void readerMddTicketingLoadKey()
	{
		m_mddLibrary.mddTicketingLoadKey();
	}
	public boolean readerMddTicketingSetExpirity(int Year, int Month, int Day, int Hour, int Minute, int[] errorcode) throws Exception
	{
		return m_mddLibrary.mddTicketingGateSetExpirity(Year, Month, Day, Hour,Minute ,errorcode);
	}
	public boolean mddTicketingCardInfoJNI(String[] number, int[] Version, int[] ExpirityStart, int[] ExpirityEnd, int[] ExpirityMapping, String[] Serial, int[] Balance, int[] MappingQuota, int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingCardInfoJNI(number,
				Version,ExpirityStart,ExpirityEnd,ExpirityMapping,Serial,Balance,MappingQuota,
				ErrorCode);
	}

	public boolean readerMddTicketingTopupGate(int Balance, int ttp, int IdGate, int Operator, int Willis, int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingGateTopup(Balance, ttp, IdGate, Operator, Willis, ErrorCode);
	}
	public int mddTicketingGateGetQuotas(int Attraction, int TicketType, int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingGateGetQuotas(Attraction, TicketType, ErrorCode);
	}
	public boolean mddTicketingGateRedeem(int Attraction, int TicketType, int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingGateRedeem(Attraction, TicketType, ErrorCode);
	}
	public boolean mddTicketingSetCardType(int CardType, int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingSetCardType(CardType, ErrorCode);
	}
	public boolean mddTicketingGetCardType(int[] CardType, int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingGetCardType(CardType, ErrorCode);
	}
	public boolean mddTicketingGetClear(int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingGetClear(ErrorCode);
	}
	public boolean mddTicketingGateGetData(String[] TagExpired, String[] TagChained, int[] ErrorCode) throws Exception
	{
		return m_mddLibrary.mddTicketingGateGetData(TagExpired, TagChained, ErrorCode);
	}
	public boolean mddTicketingSetPerso(String PersoTagId, String PersoTagName, int PersoPageId, int PersoCardType, int PersoExpiredDay, int PersoExpiredMonth, int PersoExpiredYear, int[] ErrorCode)throws Exception
	{
		return m_mddLibrary.mddTicketingSetPerso(PersoTagId, PersoTagName, PersoPageId, PersoCardType, PersoExpiredDay, PersoExpiredMonth, PersoExpiredYear, ErrorCode);
	}
	public boolean mddTicketingHistory(String[] CheckSum, int[] ErrorCode)throws Exception
	{
		return m_mddLibrary.mddTicketingHistory(CheckSum,ErrorCode);
	}
	public void readerMddTicketingSetConfig(String AesKey0,String AesKey1)
	{
		m_mddLibrary.mddTicketingSetConfig(AesKey0,AesKey1);
	}

	/**
	 * Reads the transaction log from mandiri or bni (Java), or from bri (DESFire) after SAM
	 * activation and card authentication; there is no Mifare stage. history receives the probe's
	 * card info and response the log; sw starts at 0x10FF.
	 */
	public boolean readerTransactionHistory(int cardType, String terminalId, int[] protocol, String[] history, String[] response, int[] sw) throws Exception
	{
		boolean result = false;
		String[] myCardID = new String[1];
		
		protocol[0] = PROTOCOL_BANK_UNKNOWN;
		sw[0] = 0x10FF;
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_JAVA )
		{
			if ( m_mandiriLibrary.mandiriIsMyCardJNI(history,myCardID, sw) )
			{
				if ( m_mandiriLibrary.mandiriGetCardVersion() == 0x83 ) 
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI_NEWAPPLET;
				}
				else
				{
					protocol[0] = PROTOCOL_BANK_MANDIRI;
				}
				result = m_mandiriLibrary.mandiriCLTransactionHistory(terminalId, response, sw);
			}
			else if ( m_bniLibrary.bniIsMyCardJNI(history))
			{
				protocol[0] = PROTOCOL_BANK_BNI;
				result = m_bniLibrary.bniCLTransactionHistory(response, sw);
			}
		}
		if ( cardType == OrganicDriver.CARDTYPE_UNKNOWN || cardType == OrganicDriver.CARDTYPE_DESFIRE )
		{
			if ( !result && protocol[0] == PROTOCOL_BANK_UNKNOWN && m_briLibrary.briIsMyCardJNI(history) )
			{
				protocol[0] = PROTOCOL_BANK_BRI_DESFIRE;
				if ( m_briLibrary.briSamActivateJNI(sw) )
				{
					if ( m_briLibrary.briCardAuthJNI(sw) )
					{
						result = m_briLibrary.briCLTransactionHistory(response, sw);
					}
				}
			}
		}		
		return result;
	}
	public void beep()
	{
		nativeLibrary.beepJNI();
	}
	// LED index: 0 idle, 1 busy, 2 transaction ok, 3 transaction error
	public void ledSetIdle()
	{
		nativeLibrary.ledJNI((byte)0, true);
	}
	public void ledClrIdle()
	{
		nativeLibrary.ledJNI((byte)0, false);
	}	
	public void ledSetBusy()
	{
		nativeLibrary.ledJNI((byte)1, true);
	}
	public void ledClrBusy()
	{
		nativeLibrary.ledJNI((byte)1, false);
	}	
	public void ledSetOk()
	{
		nativeLibrary.ledJNI((byte)2, true);
	}
	public void ledClrOk()
	{
		nativeLibrary.ledJNI((byte)2, false);
	}	
	public void ledSetError()
	{
		nativeLibrary.ledJNI((byte)3, true);
	}
	public void ledClrError()
	{
		nativeLibrary.ledJNI((byte)3, false);
	}	


	// untuk mandiri reset partial
	public void resetPartialTransaction()
	{
		m_mandiriLibrary.mandiriResetPartialJNI();
	}

	/**
	 * Exceptions from the report call are printed and swallowed, so false may mean either a failed
	 * report or an exception.
	 */
	public boolean getReportMandiri(String[] dateFilter, int[] sessionId, int[] errCode)
	{
		boolean result = false;
		try
		{
			result = m_mandiriLibrary.mandiriGetReportJNI(dateFilter, sessionId, errCode);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	
	public boolean mandiriTopupOfflineMutualAuthOldApplet(byte[] KA, int[] errCode) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupOfflineMutualAuthOldAppletJNI(KA, errCode);
	}
	public boolean mandiriTopupOfflineMutualAuthNewApplet(byte[] KA, int[] errCode) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupOfflineMutualAuthNewAppletJNI(KA, errCode);
	}
	public boolean mandiriTopupOfflineIsSupportedNewApplet()
	{
		return m_mandiriLibrary.mandiriTopupOfflineIsSupportedNewAppletJNI();
	}
	/**
	 * The C2C top-up methods forward to the mandiri object; they use the C2C slots set by
	 * readerMandiriSetSamC2CSlot and readerMandiriSetKaC2CSlot, whose KA default is 0x0F.
	 */
	public boolean readerTopupC2C(String selectedBank, int deposit, String[] reference, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupC2CJNI(selectedBank, deposit, reference, sw);
	}
	public boolean readerTopupC2CCorrection(String merchantId, String[] reference, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupC2CCorrectionJNI(merchantId, reference, sw);
	}
	public boolean readerTopupC2CdepositBalance(int[] depositBalance, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupC2CKABalanceJNI(depositBalance, sw);
	}
	public boolean readerTopupC2CgetFeeOld(String[] fees, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupGetFeeUpdateC2COldJNI(fees, sw);
	}
	public boolean readerTopupC2CgetFeeNew(String myBankName, String[] fees, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupGetFeeUpdateC2CNewJNI(myBankName, fees, sw);
	}
	public int readerTopupC2CExtractFeeFromFeeUpdate(String feeUpdateString)
	{
		return m_mandiriLibrary.mandiriTopupExtractFeeFromFeeUpdateJNI(feeUpdateString);
	}
	public boolean readerTopupC2CsetFeeOld(String feeUpdateString,int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupSetFeeUpdateC2COld(feeUpdateString, sw);
	}
	public boolean readerTopupC2CsetFeeNew(String feeUpdateString, int[] myBankCharge, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupSetFeeUpdateC2CNew(feeUpdateString, myBankCharge, sw);
	}
	public boolean readerTopupC2CForceSettlementOld(String strCharge, String[] strResult, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupForceSettlementC2COldJNI(strCharge, strResult, sw);
	}
	public boolean readerTopupC2CForceSettlementNew(String[] strResult, int[]sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupForceSettlementC2CNewJNI(strResult, sw);
	}
	public boolean readerBniSamHasMerried()
	{
		return m_bniLibrary.bniSamHasMerried();
	}
	/**
	 * The activation status word is kept in a local array and discarded, so callers get only the
	 * boolean.
	 */
	public boolean readerBniSamActivateOnly() throws Exception
	{
		int[] sw = new int[1];
		return m_bniLibrary.bniSamActivateJNI(sw);
	}
	public boolean readerBniSamGetMerriesCode(String[] code)
	{
		return m_bniLibrary.bniSamGetMerriesCode(code);
	}
	public void readerMandiriEnableFastDeduct()
	{
		m_mandiriLibrary.mandiriSetEnableFastDeduct();
	}
	/**
	 * These slot setters override the defaults assigned in loadbankLibrary and last for the
	 * lifetime of this reader.
	 */
	public void readerMandiriSetSamSlot(int nSlot)
	{
		m_mandiriLibrary.mandiriSetSamSlot(nSlot);
	}
	public void readerMandiriSetSamOfflineSlot(int nSamSlot)
	{
		m_mandiriLibrary.mandiriSetSamOfflineSlot(nSamSlot);
	}
	public void readerMandiriSetKaOfflineSlot(int nKaSlot)
	{
		m_mandiriLibrary.mandiriSetKaOfflineSlot(nKaSlot);
	}
	public void readerMandiriSetSamKaOfflineSlot(int nSam)
	{
		m_mandiriLibrary.mandiriSetSamKaNewAppOfflineSlot(nSam);
	}
	public void readerMandiriSetSamC2CSlot(int nSamSlot)
	{
		m_mandiriLibrary.mandiriSetSamC2CSlot(nSamSlot);
	}
	public void readerMandiriSetKaC2CSlot(int nKaSlot)
	{
		m_mandiriLibrary.mandiriSetKaC2CSlot(nKaSlot);
	}
	public boolean readerMandiriTopupC2CGetDirectReport(String[] reportResult, int[] sw) throws Exception
	{
		return m_mandiriLibrary.mandiriTopupC2CGetDirectReportJNI(reportResult, sw);
	}
	public void readerBniSetSamSlot(int nSamSlot)
	{
		m_bniLibrary.bniSetSamSlotJNI(nSamSlot);
	}
	/**
	 * The BNI refill and top-up methods pass their buffers and flags unchanged to the bni object;
	 * outputs come back through its arrays.
	 */
	public boolean readerBniRefillC2CInit(byte[] sign, byte[] dailyAction, byte[] dailyGetChallenge, int[] sw) throws Exception
	{
		return m_bniLibrary.bniRefillC2CInit(sign, dailyAction, dailyGetChallenge, sw);
	}
	public boolean readerBniRefillC2C(String crypto, int didReported, byte[] dailySignedKey, int samSlot, String[] mutualAuth, int[] sw, int[] finalBalance) throws Exception
	{
		return m_bniLibrary.bniRefillC2C(crypto, didReported, dailySignedKey, samSlot, mutualAuth, sw, finalBalance);
	}
	public boolean readerBniC2CInit(byte[] sign, byte[] reportKey, byte[] crypto, int[] sw) throws Exception
	{
		return m_bniLibrary.bniTopupC2CInit(sign, reportKey, crypto, sw);
	}
	public boolean readerBniTopupC2C(String appId, int DepType, byte[] TstreportKey, int nReportId, String[] selectedBank, int[] sw, boolean cashRegister, int[] balance) throws Exception
	{
		return m_bniLibrary.bniTopupC2C(appId, DepType, TstreportKey, nReportId, selectedBank, sw, cashRegister, balance);
	}
	public boolean readerBniTopupBalanceDeposit(String[] mStringResult, int[] sw, int[] myBank, int[] myDeposit) throws Exception
	{
		return m_bniLibrary.bniTopupDepositBalance(mStringResult, sw, myBank, myDeposit);
	}
	public void readerBniSetC2CSlot(int nC2CSlot)
	{
		m_bniLibrary.bniSetKaSlotJNI(nC2CSlot);
	}
	
	public void readerBriSetSamSlot(int nSamSlot)
	{
		m_briLibrary.briSetSamSlot(nSamSlot);
	}
	public void readerBcaSetSamSlot(int nSamSlot)
	{
		m_bcaLibrary.BCASetSamSlot(nSamSlot);
	}	
	public void readerDkiSetSamSlot(int nSamSlot)
	{
		m_dkiLibrary.dkiSetSamSlot(nSamSlot);
	}	
	public void readerDkiSetC2CSlot(int nKaSlot)
	{
		m_dkiLibrary.dkiSetC2CSlot(nKaSlot);
	}
	/**
	 * The DKI C2C methods take each step's output string as input to the next:
	 * readerDkiC2CLsamInitializeload fills strInitialize for readerDkiC2CLsamLoad, whose strLoad
	 * feeds readerDkiC2Ctopup.
	 */
	public boolean readerDkiC2CLsamInitializeload(String[] strInitialize, int[] sw) throws Exception
	{
		return m_dkiLibrary.dkiC2CLsamInitializeload(strInitialize, sw);
	}	
	public boolean readerDkiC2CLsamLoad(String strInitialize, String[] strLoad, int[] sw) throws Exception
	{
		return m_dkiLibrary.dkiC2CLsamLoad(strInitialize, strLoad, sw);
	}	
	public boolean readerDkiC2Ctopup(int nAmount, String strLoad, String[] strTopup, int[] sw, int[] inisalfinal) throws Exception
	{
		return m_dkiLibrary.dkiC2Ctopup(nAmount, strLoad, strTopup, sw, inisalfinal);
	}	
	public boolean readerDkiC2CLsamBalance(int[] BalanceAkhir, int[] sw) throws Exception
	{
		return m_dkiLibrary.dkiC2CLsamBalance(BalanceAkhir, sw);
	}
	public void readerNobuSetSamSlot(int nSamSlot)
	{
		m_nobuLibrary.nobuSetSamSlot(nSamSlot);
	}
	public void readerIconoxSetSamSlot(int nSamSlot)
	{
		m_iconoxLibrary.iconoxSetSamSlot(nSamSlot);
	}
	/**
	 * Scheme configuration is stored on the scheme objects and used by their later deducts and
	 * top-ups, so it should be set before the first transaction.
	 */
	public void mandiriDeductSetConfig(byte[] merchantCode, byte[] cryptoKey, byte[] mkeyA)
	{
		m_mandiriLibrary.mandiriDeductSetConfigJNI(merchantCode, cryptoKey, mkeyA);
	}
	public void mandiriTopupOfflineSetConfig(byte[] merchantCode, byte[] cryptoKey, byte[] mkeyA, byte[] mkeydUpdate)
	{
		m_mandiriLibrary.mandiriTopupOfflineSetConfigJNI(merchantCode, cryptoKey, mkeyA, mkeydUpdate);
	}
	public void mandiriTopupC2CSetConfig(byte[] merchantcode_1)
	{
		m_mandiriLibrary.mandiriTopupC2CSetConfigJNI(merchantcode_1);
	}
	public boolean bcaSetConfig(String mid, String tid, int samId, String[] response)
	{
		return m_bcaLibrary.BCASetConfig(mid, tid, samId, response);
	}
	
	/**
	 * The local array receives the config as an output but is discarded; only the string
	 * BCAGetConfig returns is passed back.
	 */
	public String bcaGetConfig()
	{
		String[] config = new String[1];
		return m_bcaLibrary.BCAGetConfig(config);
	}	
	public String bcaGetVersionDll()
	{
		return m_bcaLibrary.BCAGetDllVersion();
	}
	
	public void bniSetConfig(byte[] merchantcode_1, byte[] logType)
	{
		m_bniLibrary.bniDeductSetConfigJNI(merchantcode_1, logType);
	}	
	public void briSetConfig(byte[] tmid, byte[] ksmk, byte[] dkey, byte keySlot, int tmId)
	{
		m_briLibrary.briDeductSetConfigJNI(tmid, ksmk, dkey, keySlot, tmId);
	}
	public void activateDebug(Context context, String ip) throws Exception
	{
		nativeLibrary.activateDebug(context, ip);
	}
	/**
	 * Raw Mifare block access through the native layer, separate from the scheme probing; sw
	 * receives the native status.
	 */
	public boolean mifareAuth(byte KeyType, byte Block, byte[] Key,byte version, byte[] UID, byte cardKey,int[] sw) throws Exception
	{
		return nativeLibrary.mifareAuthJNI(KeyType,Block,Key,version,UID,cardKey,sw);
	}
	public boolean mifareRead(byte Block, byte[] dataOut, int[] sw) throws Exception
	{
		return nativeLibrary.mifareReadBlockJNI(Block,dataOut,sw);
	}
	public boolean mifareWrite(byte Block, byte[] dataOut, int[] sw) throws Exception
	{
		return nativeLibrary.mifareWriteBlockJNI(Block,dataOut,sw);
	}
	/**
	 * The xxxEnabled checks ask the native layer and do not depend on which scheme objects were
	 * configured here.
	 */
	public boolean mandiriEnabled()
	{
		return nativeLibrary.isMandiriEnabledJNI();
	}
	public boolean bniEnabled()
	{
		return nativeLibrary.isBNIEnabledJNI();
	}
	public boolean briEnabled()
	{
		return nativeLibrary.isBRIEnabledJNI();
	}
	public boolean dkiEnabled()
	{
		return nativeLibrary.isDKIEnabledJNI();
	}
	public void	dkiSetDevMode(boolean devMode)
	{
		m_dkiLibrary.dkiSetDevMode(devMode);
	}
	public void	dkiSetConfig(byte[] merchantcode_1, byte[] logType, byte tmId)
	{
		m_dkiLibrary.dkiSetConfig(merchantcode_1, logType,tmId);
	}	
	public boolean nobuEnabled()
	{
		return nativeLibrary.isNOBUEnabledJNI();
	}
	public boolean iconoxEnabled()
	{
		return nativeLibrary.isICONOXEnabledJNI();
	}
	public boolean bcaEnabled()
	{
		return nativeLibrary.isBCAEnabledJNI();
	}
	/**
	 * Sends one contactless APDU and returns the native layer's answer string; IOException and
	 * RemoteException propagate to the caller.
	 */
	public String sendClApdu(String sCmdApdu) throws IOException,RemoteException
	{
		return nativeLibrary.apduClSendJNI(sCmdApdu);
	}
	public void powerOffSamSlot(byte SlotSam) throws RemoteException
	{
		nativeLibrary.samPowerOffJNI(SlotSam);
	}
	public void poweroffAllSamSlot() throws RemoteException 
	{
		nativeLibrary.poweroffAllSamSlotJNI();		
	}
	/**
	 * The extendedBCA methods go through nativeLib rather than the bcaLib object, so they do not
	 * use the slot or config set with readerBcaSetSamSlot or bcaSetConfig.
	 */
	public boolean extendedBCAlibVer(String[] BCAVer) 
	{
		return nativeLibrary.extendedBCAlibVer(BCAVer);
	}
	public boolean extendedBCAsetConfig(String vMID, String vTID) 
	{
		return nativeLibrary.extendedBCAsetConfig(vMID,vTID);
	}
	public String extendedBCAgetConfig()
	{
		return nativeLibrary.extendedBCAgetConfig();
	}
	public byte[] extendedBCAisMyCard() 
	{
		return nativeLibrary.extendedBCAisMyCard();
	}
	public byte[] extendedBCAbalance() 
	{
		return nativeLibrary.extendedBCAbalance();
	}
	public boolean extendedBCAsession_1(String sAmount, String sTerminalSeq, String[] sBCAtrxData, int[] resultCode) 
	{
		return nativeLibrary.extendedBCAsession_1(sAmount, sTerminalSeq, sBCAtrxData, resultCode);
	}
	public byte[] extendedIterate(byte[] byteArray)
	{
		return nativeLibrary.extendedIterate(byteArray);
	}
	/**
	 * Asks the native layer to close its library; the per-scheme objects are left as they are.
	 */
	public void closeReader()
	{
		nativeLibrary.tryCloseLibJNI();
	}
	
}
