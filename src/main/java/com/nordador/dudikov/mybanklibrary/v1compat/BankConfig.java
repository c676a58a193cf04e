/*
 * Holds seven string settings for one bank, with getters, setters for all but the name, and byte
 * getters that decode the hex strings through utilsLib.HexStringToByteArray. Mandiri.sam_login
 * reads the PIN, MID and TID in byte form from it.
 */
package com.nordador.dudikov.mybanklibrary.v1compat;

import com.nordador.organicdrv.utilsLib;

public class BankConfig{
	/**
	 * Set only by the constructor; no setter replaces it.
	 */
	private String _name;
	private String _pin;
	private String _tid;
	private String _mid;
	private String _procode;
	private String _merriedcode;
	private String _seq;
	
	public BankConfig(String name, String pin, String tid, String mid, String procode, String merriedcode, String seq){
		_name = name;
		_pin = pin;
		_tid = tid;
		_mid = mid;
		_procode = procode;
		_merriedcode = merriedcode;
		_seq = seq;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getPIN(){
		return _pin;
	}
	
	public String getTID(){
		return _tid;
	}
	
	public String getMID(){
		return _mid;
	}
	
	public String getProcode(){
		return _procode;
	}
	
	public String getMerriedcode(){
		return _merriedcode;
	}
	
	public String getSequence(){
		return _seq;
	}
	
	/**
	 * Decodes on every call, so a value changed through a setter is seen by the next call; a
	 * string that is not valid hex depends on how HexStringToByteArray handles it.
	 */
	public byte[] getPINbyte(){
		byte[] data;
		data = utilsLib.HexStringToByteArray(_pin);
		return data;
	}
	
	public byte[] getTIDbyte(){
		byte[] data;
		data = utilsLib.HexStringToByteArray(_tid);
		return data;
	}
	
	public byte[] getMIDbyte(){
		byte[] data;
		data = utilsLib.HexStringToByteArray(_mid);
		return data;
	}
	
	public byte[] getMerriedcodebyte(){
		byte[] data;
		data = utilsLib.HexStringToByteArray(_merriedcode);
		return data;
	}
	
	public byte[] getProcodebyte(){
		byte[] data;
		data = utilsLib.HexStringToByteArray(_procode);
		return data;
	}
	
	public void setPIN(String name){
		_pin = name;
	}
	
	public void setTID(String tid){
		_tid = tid;
	}
	
	public void setMID(String mid){
		_mid = mid;
	}
	
	public void setProcode(String procode){
		_procode = procode;
	}
	
	public void setMerriedcode(String merriedcode){
		_merriedcode = merriedcode;
	}
	
	public void setSequence(String seq){
		_seq = seq;
	}
}
