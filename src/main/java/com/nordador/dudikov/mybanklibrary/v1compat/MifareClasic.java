/*
 * Gives block-level card access through readerLib, with every method after enable_enggine
 * returning false until that method has set the enable flag. select finds a card and, only for
 * type CARDTYPE_JAVA, stores its UID in mfSN; load_key stores a six-byte key in mfkey; athenticate
 * sends both, so it uses zeros and a zero UID length if those steps have not run. Block reads and
 * writes write their status into error_rst, which the sector methods clear and then check.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import android.content.Context;
import android.util.Log;

import com.nordador.dudikov.mybanklibrary.readerLib;
import com.nordador.organicdrv.OrganicDriver;

public class MifareClasic {
	private static final String TAG = "Mifare Classic";

    private Context myContext;
    private int myActiveDriver;
	private readerLib readerLibrary;
	private boolean enggine_enable = false;
	private int timeoutMs;

	/**
	 * Starts at 0, so get_last_error returns 0 before any reader call.
	 */
	private int[] error_rst = new int[1];

	private byte[] mfkey = new byte[6];
	private byte[] mfSN = new byte[32];
	private int[] mfSNLen = new int[1];

    public MifareClasic(Context context) throws Exception{
    	myActiveDriver = 2;

    	myContext = context;
    	readerLibrary = new readerLib(myContext,true,myActiveDriver);
    }

    public MifareClasic(Context context, int activeDriver) throws Exception{
    	myContext = context;
    	myActiveDriver = activeDriver;

    	readerLibrary = new readerLib(myContext,true,myActiveDriver);
    }

    public int get_last_error(){
		return error_rst[0];
	}

    /**
     * Always returns true; timeout is in seconds, so 3 becomes 3000 ms.
     */
    public boolean enable_enggine(byte[] key_input, int timeout)throws Exception{
    	enggine_enable = true;
    	timeoutMs = timeout * 1000;
    	return true;
    }

    public boolean select(byte[] uid_out, int[] len_out)throws Exception{
    	boolean ret=true;
    	int[] card_type = new int[1];
    	byte[] uid_len = new byte[1];

    	if (enggine_enable){
    		Log.v(TAG,"MF Select");
        	// uid_out must hold the UID written by findCard, even when the card type is then
        	// rejected.
        	if (readerLibrary.findCard(timeoutMs, uid_out, uid_len, card_type))
        		if (card_type[0] == OrganicDriver.CARDTYPE_JAVA){
        			len_out[0] = uid_len[0];
        			mfSNLen[0] = uid_len[0];
        			System.arraycopy(uid_out, 0, mfSN, 0, uid_len[0]);
        		}else
        			ret=false;
        	else
        		ret=false;
        }else
        	ret=false;

    	return ret;
    }

    public boolean load_key(byte[] key){
    	boolean ret=true;
    	if(enggine_enable){
    		Log.v(TAG,"MF Load Key");
    		// Copies exactly six bytes; a shorter key throws, and longer keys are truncated.
    		System.arraycopy(key, 0, mfkey, 0, mfkey.length);
    	}else
    		ret=false;

    	return ret;
    }

    public boolean athenticate(byte keyA_B, byte offset)throws Exception{
    	boolean ret=true;
        if (enggine_enable){
        	Log.v(TAG,"Authenticate");
    		if (!readerLibrary.mifareAuth(keyA_B, offset, mfkey, (byte)mfkey.length, mfSN, (byte)mfSNLen[0], error_rst))
    			ret=false;
        }else
        	ret=false;

    	return ret;
    }

    public boolean read_block(byte offset, byte[] data)throws Exception{
    	boolean ret=true;

        if (enggine_enable){
        	Log.v(TAG,"MF Read Block");
        	if (!readerLibrary.mifareRead(offset, data, error_rst))
        		ret=false;
        }else
        	ret=false;

    	return ret;
    }

    public boolean read_sector(byte offset, byte[] data)throws Exception{
    	boolean ret=true;

        if (enggine_enable){
        	Log.v(TAG,"MF Read Sector");
        	// Cleared first so a status left by an earlier call does not fail this read.
        	error_rst[0]=0;
        	byte posisi=0;
        	byte[] data_out=null;
        	// Reads blocks offset to offset+2, so offset 4 reads 4, 5 and 6, packing 16 bytes each
        	// into data at 0, 16 and 32; data needs 48 bytes.
        	for (int i=0; i<3; i++){
        		data_out = new byte[20];
        		if (read_block((byte)(offset + i), data_out)){
        			// A failed block is skipped without advancing posisi, so later blocks move up
        			// in data.
        			System.arraycopy(data_out, 0, data, posisi, 16);
        			posisi +=16;
        		}
        	}
        	// Success is judged from the final error_rst value, not from each block result.
        	if (error_rst[0]!=0)
        		ret=false;
        }else
        	ret=false;

    	return ret;
    }

    public boolean write_block(byte offset, byte[] data)throws Exception{
    	boolean ret=true;
        if (enggine_enable){
        	Log.v(TAG,"MF Write Block");
        	if(!readerLibrary.mifareWrite(offset, data, error_rst))
        		ret=false;
        }else
        	ret=false;

    	return ret;
    }

    public boolean write_sector(byte offset, byte[] data){
    	boolean ret=true;
        if (enggine_enable){
        	Log.v(TAG,"MF Read Sector");
        	error_rst[0]=0;
        	int posisi=0;
        	int bc = 16;
        	try {
            	// Splits data into three 16-byte pieces at 0, 16 and 32 and writes them to offset
            	// through offset+2, stopping at the first failed block.
            	for (int i=0; i<3; i++){
            		byte[] data_out = new byte[bc];
            		System.arraycopy(data, posisi, data_out, 0, bc);
            		posisi +=bc;
            		if (!write_block((byte)(offset + i), data_out))
            			break;
            	}
            	if (error_rst[0]!=0)
            		ret=false;
			} catch (Exception e) {
				ret=false;
				e.printStackTrace();
			}

        }else
        	ret=false;

    	return ret;

    }
}
