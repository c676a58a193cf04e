/*
 * Drives a card reader over a Bluetooth serial (RFCOMM) link. connect opens a socket to the
 * standard serial-port UUID, starts a SerialReader and SerialWriter on its streams and tells every
 * registered SwipeListener. Commands go out through writeCipherCode, which frames hex text with a
 * length and an XOR checksum unless print mode is on. getDataWithCipherCode sends one command and
 * polls lastResponse, which onParseData sets for each received buffer before matching it against
 * fixed event codes and parsing it with checkValueForMag into track, PAN, expiry and service-code
 * fields for the getters. close stops both threads, closes the socket and reports a disconnect.
 */
package com.symevan.bluetooth.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * EMV handler that talks to the reader over a Bluetooth SPP (RFCOMM) link.
 */
public final class SppHandler extends EMVHandler{
	/**
	 * Common view of an RFCOMM link that NativeBluetoothSocket and FallbackBluetoothSocket
	 * implement; getUnderlyingSocket exposes the platform socket behind it.
	 */
	public static interface BluetoothSocketWrapper {

		 InputStream getInputStream() throws IOException;

		 OutputStream getOutputStream() throws IOException;

		 String getRemoteDeviceName();

		 void connect() throws IOException;

		 String getRemoteDeviceAddress();

		 void close() throws IOException;

		 BluetoothSocket getUnderlyingSocket();

	}
	
	/**
	 * Wraps whatever reflection error stops FallbackBluetoothSocket from building its socket, so
	 * callers get one checked type.
	 */
	public static class FallbackException extends Exception {

		private static final long serialVersionUID = 1L;

		public FallbackException(Exception e){
			super(e);
		}

	}

	/**
	 * Native SPP-bluetooth socket implementation.
	 *
	 * <p>This is just the basic approach to implement this.
	 */
	public static class NativeBluetoothSocket implements BluetoothSocketWrapper {

		/**
		 * Set once in the constructor; every method below delegates straight to it.
		 */
		private BluetoothSocket socket;

		public NativeBluetoothSocket(BluetoothSocket socket){
			this.socket = socket;
		}

		@Override
		public InputStream getInputStream() throws IOException{
			return socket.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException{
			return socket.getOutputStream();
		}

		@Override
		public String getRemoteDeviceName(){
			return socket.getRemoteDevice().getName();
		}

		@Override
		public void connect() throws IOException{
			socket.connect();
		}

		@Override
		public String getRemoteDeviceAddress(){
			return socket.getRemoteDevice().getAddress();
		}

		@Override
		public void close() throws IOException{
			socket.close();
		}

		@Override
		public BluetoothSocket getUnderlyingSocket(){
			return socket;
		}

	}

	/**
	 * Socket created through the hidden {@code createRfcommSocket} method on channel 1.
	 */
	public class FallbackBluetoothSocket extends NativeBluetoothSocket{

		/**
		 * Made by calling createRfcommSocket(1) on the remote device through reflection. Stream,
		 * connect and close calls go to this socket, while the device name, address and
		 * getUnderlyingSocket still come from the socket given to the constructor.
		 */
		private BluetoothSocket		fallbackSocket;

		/**
		 * @throws FallbackException
		 *             : if the fallback could not be initialized.
		 */
		public FallbackBluetoothSocket(BluetoothSocket socket) throws FallbackException{
			super(socket);
			try{
				// getMethod finds only public methods, including inherited ones, of the device's
				// runtime class.
				Class<?> cls = socket.getRemoteDevice().getClass();
				Class<?>[] paramTypes = new Class<?>[] { Integer.TYPE };

				Method m = cls.getMethod("createRfcommSocket", paramTypes);
				Object[] params = new Object[] { Integer.valueOf(1) };

				// invoke unboxes the Integer argument; a missing method, an access error or an
				// exception thrown inside the call all land in the catch below.
				fallbackSocket = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), params);
			}catch (Exception e){
				throw new FallbackException(e);
			}
		}

		@Override
		public InputStream getInputStream() throws IOException{
			return fallbackSocket.getInputStream();
		}

		@Override
		public OutputStream getOutputStream() throws IOException{
			return fallbackSocket.getOutputStream();
		}

		@Override
		public void connect() throws IOException{
			fallbackSocket.connect();
		}

		@Override
		public void close() throws IOException{
			fallbackSocket.close();
		}

	}

	private static final String	TAG	= "BluetoothHandler";
	
	// Well known SPP UUID
	private static final UUID	CUSTOM_UUID	= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Accepted values for mPosmodifyConfig's state argument; each one selects its own command
	 * sequence there.
	 */
	public static String		MPOS_PLAIN_STATE	= "Mpos_Plain_state";

	public static String		MPOS_DUKPT_STATE	= "Mpos_dukpt_state";

	public static String		MPOS_BPOS_STATE		= "Mpos_BPos_state";

	public static String		MPOS_UNIONPAY_STATE	= "Mpos_UnionPay_state";
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * handler.
	 */
	private static volatile SppHandler instance	= null;
	

	/* -------- 读取 输出流 ---------------- */

	private BluetoothSocketWrapper			bluetoothSocket;
	/**
	 * The platform socket that bluetoothSocket also wraps; close closes both references and
	 * ignores any exception from either.
	 */
	private BluetoothSocket					socket;
	
	private SerialReader reader;
	private SerialWriter writer;

	// 监听列表
	private List<SwipeListener> listeners = new CopyOnWriteArrayList<SwipeListener>();

	/**
	 * Extra attempts getDataWithCipherCode makes after the first; 0 means a single send.
	 */
	private int	retryCount = 0;
	/**
	 * Seconds getDataWithCipherCode waits for each reply; multiplied by 1000 for the millisecond
	 * poll loop.
	 */
	private int	timeout = 5;
	/**
	 * Set by onParseData and polled by getDataWithCipherCode while it sleeps, so the write comes
	 * from another thread; null means no reply yet.
	 */
	private volatile String	lastResponse = null; // 保存上一条返回的数据
	
	
	/**
	 * Changed only by onConnected and onDisconnected; isConnected, isPowerOn and both write
	 * methods read it.
	 */
	private boolean	connected = false;
	/**
	 * When true, writeCipherCode sends data unframed and getDataWithCipherCode returns null right
	 * after sending, without waiting.
	 */
	private boolean	isPrn = false;	// 打印操作标识
	/**
	 * Set to true by onParseData when a buffer equals prnFlag; only setExit clears it.
	 */
	private boolean	isExit = false;
	private boolean showFlag = false;
	
	/**
	 * Hex form of the ASCII bytes of "ESC", filled in by the constructor.
	 */
	private String prnFlag = "";

	// IC卡 插入
	private String IC_IN = "49";

	// IC卡 拔除
	private String IC_OUT = "4f";

	// 刷卡
	private String MAG_SWIPE = "4d";

	// 回车
	private String KEY_ENTER = "53";

	// 取消
	private String KEY_CANCEL = "43";

	// EMV 状态 正确
	private String EMV_OK = "49434f4b";

	// EMV 状态 错误
	private String EMV_ERR = "4943455252";
	
	/************刷卡数据***************/
	private String	_track1 = "";
	/**
	 * Parsed card fields, emptied by resetData before each buffer is parsed; _exp may become null
	 * when the plain-track format finds no '=' in track 2.
	 */
	private String	_track2 = "";
	private String	_track3 = "";
	private String	_pan = "";
	private String	_exp = "";
	private String	_serviceCode = "";
	private String _trackRandom = "";

	/**
	 * Set only from the track 1 name field; resetData sets it to an empty string, so it is null
	 * only before the first buffer.
	 */
	private String	cardHolder;

	public SppHandler(Context context){
		super(context);
		// onParseData compares each whole buffer with this value to raise the exit flag.
		prnFlag = StringUtils.convertBytesToHex("ESC".getBytes());
	}

	/**
	 * Lazily creates one shared handler; the context from the first call is kept and later
	 * contexts are ignored. The constructor is public, so other instances can still be made
	 * directly.
	 */
	public static SppHandler getInstance(Context context){

		if (instance == null){
			synchronized (SppHandler.class){
				if (instance == null){
					instance = new SppHandler(context);
				}
			}
		}

		return instance;

	}
	
	@Override
	public void addSwipeListener(SwipeListener listener){
		// The list is copy-on-write, so notification loops iterate a snapshot and a listener may
		// add or remove listeners during a callback.
		listeners.add(listener);
	}

	@Override
	public void removeSwipeListener(SwipeListener listener){
		listeners.remove(listener);
	}

	@Override
	public int getRetryCount(){
		return retryCount;
	}

	@Override
	public void setRetryCount(int retryCount){
		this.retryCount = retryCount;
	}

	@Override
	public int getTimeout(){
		return timeout;
	}

	@Override
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}

	@Override
	public boolean isPrn(){
		return isPrn;
	}

	@Override
	public void setPrn(boolean isPrn){
		this.isPrn = isPrn;
	}

	@Override
	public boolean isExit(){
		return isExit;
	}

	@Override
	public void setExit(boolean isExit){
		this.isExit = isExit;
	}
	
	@Override
	public void setShowLog(boolean showFlag){
		this.showFlag = showFlag;
	}
	
	@Override
	public boolean isShowLog(){
		return showFlag;
	}

	/**
	 * connect bluetooth.
	 */
	public synchronized boolean connect(BluetoothDevice remoteDevice){
		
		// Synchronized with close, so a reconnect cannot interleave with a teardown. Any existing
		// link is closed first, which also fires a disconnect event.
		boolean isConnected = false;
		if (bluetoothSocket != null || socket != null) close();
		
		try{			
			// Uses the standard serial-port UUID; if creating the socket fails the method returns
			// false with no link open.
			socket = remoteDevice.createRfcommSocketToServiceRecord(CUSTOM_UUID);
			bluetoothSocket = new NativeBluetoothSocket(socket);
			
		}catch (Exception e1){
			Log.d(TAG, "CreateRfcommSocket failed!", e1 );
			return false;
		}

		try{
			// Blocks until the link is up or fails; on failure the new socket stays in the fields
			// until the next connect or close.
			bluetoothSocket.connect();
		}catch (IOException e){
			Log.d(TAG, "Connection failed", e );
			return false;
		}

		try{			
			reader = new SerialReader( this, bluetoothSocket.getInputStream());
			reader.start();

			writer = new SerialWriter(this, bluetoothSocket.getOutputStream());
			writer.start();
			
			// Notifies listeners only on a false-to-true change. A repeated connect closes the old
			// link first, so listeners hear a disconnect before the new connect.
			onConnected();
			
			isConnected = true;
			
		}catch (IOException e2){
			Log.d(TAG, "Connection failed", e2 );
		}

		return isConnected;
	}

	@Override
	public boolean isConnected(){
		return connected;
	}

	// 连接断开
	private void onDisconnected(){
		// Clears the flag before notifying, so a listener calling isConnected sees false; runs on
		// every close, even when no link was open.
		connected = false;
		for (SwipeListener listener : listeners){
			listener.onDisconnected(new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
		}
	}

	// 连接成功
	private void onConnected(){
		if ( connected ){
			return;
		}
		// Set before notifying, so listeners that call isConnected or send commands from
		// onConnected see the link as up.
		connected = true;
		for (SwipeListener listener : listeners){
			listener.onConnected(new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
		}
	}
	
	/* 
	 * Check if device is power on 
	 */
	public boolean isPowerOn(){
		// No separate power query is made; the answer is the connection flag.
		return isConnected();
	}

	@Override
	public void onParseData(String buffer){
		
		// Checked first, but the same buffer still becomes lastResponse and goes through the
		// matching below.
		if(buffer.equals( prnFlag ))setExit(true);
		
		// Stored before any listener runs, so a waiting getDataWithCipherCode caller picks it up
		// on its next poll whatever kind of buffer it is.
		lastResponse = buffer;
		
		// Single-code events need an exact match, while the two EMV status codes only need to end
		// the buffer. Only the first matching branch fires, only unmatched buffers reach
		// listeners' onParseData, and every buffer is then passed to checkValueForMag.
		if (buffer.equals(IC_IN)){ // IC卡插入
			final List<SwipeListener> arrayForIter = listeners;
			for (SwipeListener listener : arrayForIter){
				listener.onCardDetect(CardDetected.INSERTED);
			}
		}else if (buffer.equals(IC_OUT)){ // IC卡拔除
			final List<SwipeListener> arrayForIter = listeners;
			for (SwipeListener listener : arrayForIter){
				listener.onCardDetect(CardDetected.REMOVED);
			}
		}else if (buffer.equals(MAG_SWIPE)){ // 刷卡
			final List<SwipeListener> arrayForIter = listeners;
			for (SwipeListener listener : arrayForIter){
				listener.onCardDetect(CardDetected.SWIPED);
			}
		}else if (buffer.endsWith(EMV_OK)){ // EMV状态OK
			final List<SwipeListener> arrayForIter = listeners;
			for (SwipeListener listener : arrayForIter){
				listener.onEmvStatus(EmvStatus.OK);
			}
		}else if (buffer.endsWith(EMV_ERR)){ // EMV状态ERR
			final List<SwipeListener> arrayForIter = listeners;
			for (SwipeListener listener : arrayForIter){
				listener.onEmvStatus(EmvStatus.ERR);
			}
		}else if (buffer.equals(KEY_ENTER)){
			final List<SwipeListener> arrayForIter = listeners;
			for (SwipeListener listener : arrayForIter){
				listener.onCardDetect(CardDetected.KEYENTER);
			}
		}else if (buffer.equals(KEY_CANCEL)){
			final List<SwipeListener> arrayForIter = listeners;
			for (SwipeListener listener : arrayForIter){
				listener.onCardDetect(CardDetected.KEYCANCEL);
			}
		}else{
			// 触发监听
			for (SwipeListener listener : listeners){
				listener.onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, buffer));
			}
		}

		// 解码刷卡数据
		checkValueForMag(buffer);
	}

	@Override
	public void writeCipherCode(String data){

		// Nothing is sent while disconnected or before connect has created the writer.
		if (isConnected() && writer != null){
			if (!isPrn()){
				// frame: "02", two length bytes, data, XOR checksum over length and data
				data = data.replaceAll(" ", "");
				// Length counts bytes, two hex digits each, after spaces are removed.
				int dataLen = data.length() / 2;
				StringBuffer sbf = new StringBuffer();
				sbf.append("02");
				// The byte count is split big-endian into a high byte (count / 256) and a low byte
				// (count % 256); for example 300 bytes gives 01 and 2C.
				int dayuw = dataLen / 256;
				byte aa = (byte) dayuw;
				byte[] bbb = { aa };
				String alength = StringUtils.convertBytesToHex(bbb);
				int dayu = dataLen % 256;
				byte bb = (byte) dayu;
				byte[] aaa = { bb };
				String blength = StringUtils.convertBytesToHex(aaa);
				String senddatas = alength + blength + data;
				sbf.append(senddatas);
				// The checksum covers the four length digits plus the data, every byte after the
				// leading 02. Example: data 230100 has length 0003, and 00^03^23^01^00 = 0x21, so
				// 02000323010021 is sent.
				int nei = data.length() + 4;
				int heji = 0;
				for (int i = 0; i < nei; i += 2){
					if (i == 0){
						String k = senddatas.substring(i, i + 2);
						heji = Integer.parseInt(k, 16);
					}else{
						String k = senddatas.substring(i, i + 2);
						heji = heji ^ Integer.parseInt(k, 16);
					}
				}
				// Integer.toHexString gives lowercase digits with no leading zero, so a checksum
				// below 0x10 is padded to two digits; both branches send the same frame layout.
				String hexstring = Integer.toHexString(heji);
				int len = hexstring.length();
				if (len == 1){
					hexstring = "0" + hexstring;
					writer.send(sbf.toString() + hexstring);
				}else{
					writer.send(sbf.toString() + Integer.toHexString(heji));
				}
			}else{

				// In print mode the data goes out raw, only stripped of spaces.
				writer.send(data.replaceAll(" ", ""));
			}
		}

	}
	
	/**
	 * Sends the data as is, without framing or checksum.
	 * @param data
	 */
	public void write(String data){
		// Unlike writeCipherCode, this ignores the print flag.
		if( isConnected() && writer != null ){
			data = data.replaceAll(" ", "");
			
			writer.send(data);
		}
	}
	
	/**
	 * Main method for sending cipher code and getting response
	 */
	@Override
	public String getDataWithCipherCode(String cipherCode){

		// One first try plus retryCount retries; for example retryCount 2 and timeout 5 can block
		// for about 15 seconds plus the 50 ms pauses.
		int count = retryCount + 1;

		while ( count-- > 0 ){
			// Checked on every attempt, so a disconnect during a wait ends the call with null once
			// that attempt's wait runs out.
			if (!isConnected()){
				return null;
			}

			try{
				// Interrupts are swallowed here and in the poll loop, so the thread's interrupt
				// status is cleared and the call keeps going.
				Thread.sleep(50);
			}catch (InterruptedException ignore){}

			// Cleared before sending so a buffer that arrived before this command is not taken as
			// its reply.
			lastResponse = null;

			// 发送加密指令
			writeCipherCode(cipherCode);

			// Print mode expects no reply here; the command is sent but nothing is awaited.
			if (isPrn)return null;

			// 阻塞等待返回消息 ，超过指定时间(timeout秒)则退出
			int	count2	= 0;
			// Polls every 100 ms; with timeout 5 that is at most 50 polls before the next attempt.
			while (lastResponse == null && count2 < timeout*1000 ){
				try{
					Thread.sleep(100);
				}catch (InterruptedException ignore){}
				count2 += 100;
			}

			if (lastResponse != null) return lastResponse;
		}
		// 返回 null 表示读取失败
		return lastResponse;
	}

	@Override
	public synchronized void close(){

		try{
			// Each step ignores its own exceptions, so a failure stopping one part still lets the
			// others close.
			if ( reader != null ) reader.stop();
		} catch (Exception ignore){}

		reader = null;
		
		try{
			if ( writer != null ) writer.stop();
		}catch (Exception ignore){}
		
		writer = null;
		
		// Both socket references are closed; for NativeBluetoothSocket they point at the same
		// platform socket.
		try {
			if (socket != null) 
				socket.close();
		} catch (Exception e) {}
		
		socket = null;
		
		try {
			if (bluetoothSocket != null) 
				bluetoothSocket.close();
		} catch (Exception e) {}
		
		bluetoothSocket = null;
		
		// Always notifies, so calling close on an idle handler still sends a disconnect event to
		// every listener.
		onDisconnected();

	}
	
	

	public void onDestroy(){
		// Only tears down the link; listeners and the shared instance stay as they are.
		close();
	}


	/**
	 * 解析刷卡数据，此处制定的规则只适用于 mPos，请根据实际需求修改
	 * @param value
	 */
	private void checkValueForMag(String value){

		// Runs on every call, so a buffer matching no format below leaves every field empty
		// instead of keeping the previous card's values.
		resetData();

		// Any parse error, such as a substring out of range or bad hex, is swallowed by the final
		// catch: fields set before it stay, the rest stay empty, and no listener is told.
		try{

			// Null input reports MAGERR to listeners and leaves the fields empty.
			if (value == null){ // 数据解析不正常
				resetData();
				final List<SwipeListener> arrayForIter2 = listeners;
				for (SwipeListener listener : arrayForIter2){
					listener.onCardDetect(CardDetected.MAGERR);
				}
				return;
			}

			// Fixed layout, in hex digits: type at 0-2, a 16-digit random value at 2-18, 48 digits
			// of track 2 at 18-66; types 06 and 07 add 112 digits of track 3 at 66-178 before the
			// PAN length.
			if (value.endsWith("4d414745")){ // 新协议刷卡
				String resultMagType = value.substring(0, 2);
				String trackVby = value.substring(2, 18); // 7byte//增加随机数
				this._trackRandom = trackVby;
				String track2 = value.substring(18, 66); // 长度为32
				this._track2 = track2;

				if (resultMagType.equals("06") || resultMagType.equals("07")){
					String track3 = value.substring(66, 178); // 长度为112
					this._track3 = track3;

					String panLengthStr = value.substring(178, 180);
					// The PAN length counts bytes, so it is doubled for hex digits. Example:
					// length 10 hex = 16 bytes puts the PAN at 180-212, the service code at
					// 212-218, a 2-digit gap, and the expiry at 220-228.
					int panLength = Integer.parseInt(panLengthStr, 16) * 2;
					String pan = value.substring(180, 180 + panLength);
					// PAN, service code and expiry arrive as ASCII in hex and are decoded to text;
					// the service code is 3 characters and the expiry 4.
					pan = StringUtils.covertHexToASCII(pan);
					this._pan = pan;

					String serialCode = value.substring(180 + panLength, 186 + panLength);
					serialCode = StringUtils.covertHexToASCII(serialCode);
					this._serviceCode = serialCode;

					String exp = value.substring(188 + panLength, 196 + panLength);
					exp = StringUtils.covertHexToASCII(exp);
					this._exp = exp;

					// 检查Track_2中是否含有IC卡标志
					icchip();
				}else if (resultMagType.equals("03") || resultMagType.equals("02")){ // 刷卡
					// Without track 3 the PAN length sits right after track 2 at 66; the rest
					// mirrors the 06/07 branch shifted back by 112 digits.
					String panLengthStr = value.substring(66, 68);
					int panLength = Integer.parseInt(panLengthStr, 16) * 2;
					String pan = value.substring(68, 68 + panLength);
					pan = StringUtils.covertHexToASCII(pan);
					this._pan = pan;

					String serialCodeString = value.substring(68 + panLength, 74 + panLength);
					serialCodeString = StringUtils.covertHexToASCII(serialCodeString);
					this._serviceCode = serialCodeString;

					String expString = value.substring(76 + panLength, 84 + panLength);
					expString = StringUtils.covertHexToASCII(expString);
					this._exp = expString;

					// 检查Track_2中是否含有IC卡标志
					icchip();
				}
			}else if (value.endsWith("4d414752")){ // 旧协议--刷卡
				String resultMagType = value.substring(0, 2);

				if (resultMagType.equals("06") || resultMagType.equals("07")){

					// Track lengths here count hex digits, not bytes, so they are not doubled.
					String track2LengthString = value.substring(2, 4);
					int track2Length = Integer.parseInt(track2LengthString, 16);
					String track2 = value.substring(4, 4 + track2Length);
					this._track2 = track2;
					// An odd digit count leaves one pad digit, so the next length field starts one
					// digit later. Example: length 25 hex (37) puts track 2 at 4-41 and track 3's
					// length at 42-44 via the odd branch; length 26 hex (38) also reaches 42
					// through this branch.
					if (track2Length % 2 == 0){ // Track3
											

						String track3LengthString = value.substring(4 + track2Length, 4 + track2Length + 2);
						int track3Length = Integer.parseInt(track3LengthString, 16);
						String track3 = value.substring(4 + track2Length + 2, 4 + track2Length + 2 + track3Length);
						this._track3 = track3;

						// Same padding rule for track 3; the PAN length, unlike the track lengths,
						// counts bytes and is doubled.
						if (track3Length % 2 == 0){ // PAN

							String panLengthString = value.substring(4 + track2Length + 2 + track3Length, 4 + track2Length + 2 + track3Length + 2);
							

							int panLength = Integer.parseInt(panLengthString, 16);
							String pan = value.substring(4 + track2Length + 2 + track3Length + 2,
									4 + track2Length + 2 + track3Length + 2 + panLength * 2);
							pan = StringUtils.covertHexToASCII(pan);
							this._pan = pan;

							String serialCodeString = value.substring(4 + track2Length + 2 + track3Length + 2 + panLength * 2,
									4 + track2Length + 2 + track3Length + 2 + panLength * 2 + 6);
							serialCodeString = StringUtils.covertHexToASCII(serialCodeString);
							this._serviceCode = serialCodeString;

							// Two hex digits are skipped between service code and expiry, as in
							// the fixed layout.
							String expString = value.substring(4 + track2Length + 2 + track3Length + 2 + panLength * 2 + 8,
									4 + track2Length + 2 + track3Length + 2 + panLength * 2 + 8 + 8);
							expString = StringUtils.covertHexToASCII(expString);
							this._exp = expString;

							// 检查Track_2中是否含有IC卡标志
							icchip();

						}else{

							String panLengthString = value.substring(4 + track2Length + 2 + track3Length + 1, 4 + track2Length + 2 + track3Length + 3);
							int panLength = Integer.parseInt(panLengthString, 16);
							String pan = value.substring(4 + track2Length + 2 + track3Length + 3,
									4 + track2Length + 2 + track3Length + 3 + panLength * 2);
							pan = StringUtils.covertHexToASCII(pan);
							this._pan = pan;

							String serialCodeString = value.substring(4 + track2Length + 2 + track3Length + 3 + panLength * 2,
									4 + track2Length + 2 + track3Length + 3 + panLength * 2 + 6);
							serialCodeString = StringUtils.covertHexToASCII(serialCodeString);
							this._serviceCode = serialCodeString;

							String expString = value.substring(4 + track2Length + 2 + track3Length + 3 + panLength * 2 + 8,
									4 + track2Length + 2 + track3Length + 3 + panLength * 2 + 8 + 8);
							expString = StringUtils.covertHexToASCII(expString);
							this._exp = expString;

							// 检查Track_2中是否含有IC卡标志
							icchip();
						}
					}else{
						// Track 2 length was odd, so one pad digit is skipped before track 3's
						// length.
						String track3LengthString = value.substring(4 + track2Length + 1, 4 + track2Length + 3);
						int track3Length = Integer.parseInt(track3LengthString, 16);
						String track3 = value.substring(4 + track2Length + 3, 4 + track2Length + 3 + track3Length);
						this._track3 = track3;
						if (track3Length % 2 == 0){ // PAN

							String panLengthString = value.substring(4 + track2Length + 3 + track3Length, 4 + track2Length + 3 + track3Length + 2);
							int panLength = Integer.parseInt(panLengthString, 16);
							String pan = value.substring(4 + track2Length + 3 + track3Length + 2,
									4 + track2Length + 3 + track3Length + 2 + panLength * 2);
							pan = StringUtils.covertHexToASCII(pan);
							this._pan = pan;

							String serialCodeString = value.substring(4 + track2Length + 3 + track3Length + 2 + panLength * 2,
									4 + track2Length + 3 + track3Length + 2 + panLength * 2 + 6);
							serialCodeString = StringUtils.covertHexToASCII(serialCodeString);
							this._serviceCode = serialCodeString;

							String expString = value.substring(4 + track2Length + 3 + track3Length + 2 + panLength * 2 + 8,
									4 + track2Length + 3 + track3Length + 2 + panLength * 2 + 8 + 8);
							expString = StringUtils.covertHexToASCII(expString);
							this._exp = expString;

							// 检查Track_2中是否含有IC卡标志
							icchip();

						}else{

							String panLengthString = value.substring(4 + track2Length + 3 + track3Length + 1,
									4 + track2Length + 3 + track3Length + 1 + 2);
							int panLength = Integer.parseInt(panLengthString, 16);
							String pan = value.substring(4 + track2Length + 3 + track3Length + 1 + 2,
									4 + track2Length + 3 + track3Length + 1 + 2 + panLength * 2);
							pan = StringUtils.covertHexToASCII(pan);
							this._pan = pan;

							String serialCodeString = value.substring(4 + track2Length + 3 + track3Length + 1 + 2 + panLength * 2,
									4 + track2Length + 3 + track3Length + 1 + 2 + panLength * 2 + 6);
							serialCodeString = StringUtils.covertHexToASCII(serialCodeString);
							this._serviceCode = serialCodeString;

							String expString = value.substring(4 + track2Length + 3 + track3Length + 1 + 2 + panLength * 2 + 8,
									4 + track2Length + 3 + track3Length + 1 + 2 + panLength * 2 + 8 + 8);
							expString = StringUtils.covertHexToASCII(expString);
							this._exp = expString;

							// 检查Track_2中是否含有IC卡标志
							icchip();

						}
					}

				}else if (resultMagType.equals("03") || resultMagType.equals("02")){ // Track2 crypto
					// Types 02 and 03 carry no track 3, so the PAN length follows track 2
					// directly, with the same odd-length padding rule.
					String track2LengthString = value.substring(2, 2 + 2);
					int track2Length = Integer.parseInt(track2LengthString, 16);
					String track2 = value.substring(6 - 2, 6 - 2 + track2Length);
					this._track2 = track2;
					if (track2Length % 2 == 0){ // PAN

						String panLengthString = value.substring(6 - 2 + track2Length, 6 - 2 + track2Length + 2);
						int panLength = Integer.parseInt(panLengthString, 16);

						String pan = value.substring(6 - 2 + track2Length + 2, 6 - 2 + track2Length + 2 + panLength * 2);
						pan = StringUtils.covertHexToASCII(pan);

						this._pan = pan;

						String serialCodeString = value.substring(6 - 2 + track2Length + 2 + panLength * 2,
								6 - 2 + track2Length + 2 + panLength * 2 + 6);
						serialCodeString = StringUtils.covertHexToASCII(serialCodeString);
						this._serviceCode = serialCodeString;

						String expString = value.substring(6 - 2 + track2Length + 2 + panLength * 2 + 8,
								6 - 2 + track2Length + 2 + panLength * 2 + 8 + 8);
						expString = StringUtils.covertHexToASCII(expString);
						this._exp = expString;

						// 检查Track_2中是否含有IC卡标志
						icchip();
					}else{
						String panLengthString = value.substring(6 - 2 + track2Length + 1, 6 - 2 + track2Length + 1 + 2);
						int panLength = Integer.parseInt(panLengthString, 16);
						String pan = value.substring(6 - 2 + track2Length + 1 + 2,
								6 - 2 + track2Length + 1 + 2 + panLength * 2);
						pan = StringUtils.covertHexToASCII(pan);
						this._pan = pan;

						String serialCodeString = value.substring(6 - 2 + track2Length + 1 + 2 + panLength * 2,
								6 - 2 + track2Length + 1 + 2 + panLength * 2 + 6);
						serialCodeString = StringUtils.covertHexToASCII(serialCodeString);
						this._serviceCode = serialCodeString;

						String expString = value.substring(6 - 2 + track2Length + 1 + 2 + panLength * 2 + 8,
								6 - 2 + track2Length + 1 + 2 + panLength * 2 + 8 + 8);
						expString = StringUtils.covertHexToASCII(expString);
						this._exp = expString;

						// 检查Track_2中是否含有IC卡标志
						icchip();

					}
				}

			}else if (((value.startsWith("03")) || (value.startsWith("02")) || (value.startsWith("06")) || (value.startsWith("07")))
					&& !value.endsWith("4d414745") && !value.endsWith("4d414752")){
				// Any other buffer that starts with a card type code is read as plain track text:
				// the whole hex string is decoded to ASCII and searched for track delimiters.
				String m = StringUtils.covertHexToASCII(value);
				int end1 = 0;
				// Track 1 starts at 'B'; the PAN runs to the first '^', the cardholder name to the
				// second, and 4 expiry characters are read only if at least 4 characters follow
				// the second '^'.
				int start1 = m.indexOf("B");
				if (start1 >= 0){
					// 1
					end1 = m.indexOf("?");
					int sep1 = m.indexOf("^");
					String str1Track = m.substring(start1, end1);
					this._track1 = str1Track;
					// 2
					String strcardno = m.substring(start1 + 1, sep1);
					this._pan = strcardno;
					// 3
					int sep2 = m.indexOf("^", sep1 + 1);
					if (sep2 > 0 && sep2 < m.length() - 4){

						String strH = m.substring(sep1 + 1, sep2);
						this.cardHolder = strH;
						String strExt = m.substring(sep2 + 1, sep2 + 5);
						this._exp = strExt;
					}
				}

				// Track 2 is the first ';' after track 1's '?', or from the start when there is no
				// track 1; when that ';' is the ';99' marker it belongs to track 3 and track 2 is
				// skipped.
				start1 = m.indexOf(";", end1);
				int start2 = m.indexOf(";99");
				if ((start1 >= 0) && (start1 != start2)){
					end1 = m.indexOf("?", start1);
					String str2Track = m.substring(start1 + 1, end1);
					// When track 1 gave no PAN, the PAN is taken from track 2 up to its '='.
					this._track2 = str2Track;
					// 解析Track_2 获取 pan
					if (_pan.equals("")) _pan = m.substring(start1 + 1, m.indexOf("="));
				}

				// Track 3 runs from after its ';' up to, but not including, the character just
				// before the last '?'.
				if (start2 >= 0){
					end1 = m.lastIndexOf("?");
					String str3Track = m.substring(start2 + 1, end1 - 1);
					this._track3 = str3Track;
				}

				// Without '=' in track 2 the expiry becomes null. Example: track 2
				// 1234567890=2512201 gives expiry 2512 and service code 201, and icchip then
				// reports ICCHIP.
				if ((_track2.equals("")) || (_track2 == null) || (!_track2.contains("="))){
					_exp = null;
				}else{
					start1 = _track2.indexOf("=");
					_exp = _track2.substring(start1 + 1, start1 + 5);
					_serviceCode = _track2.substring(start1 + 5, start1 + 8);

					// 检查Track_2中是否含有IC卡标志
					icchip();
				}
			}
		}catch (Exception e){

		}
	}

	private void icchip(){
		// Service codes starting with 2 or 6 make every listener receive ICCHIP; an empty service
		// code returns early.
		if (!_serviceCode.startsWith("2") && !_serviceCode.startsWith("6")) return;

		final List<SwipeListener> arrayForIter2 = listeners;
		for (SwipeListener listener : arrayForIter2){
			listener.onCardDetect(CardDetected.ICCHIP);
		}
	}

	// 接收新数据前，重置之前的刷出来的数据。
	private void resetData(){
		// Empty strings, not null, so getters return "" for fields the next parse does not fill.
		this.cardHolder = "";
		this._track1 = "";
		this._track2 = "";
		this._track3 = "";
		this._pan = "";
		this._exp = "";
		this._serviceCode = "";
		this._trackRandom = "";

	}
	
	/**
	 * Get pan code
	 * @return
	 */
	public String getMagPan(){
		return this._pan;
	}

	/**
	 * Get track 1 data
	 * @return
	 */
	public String getTrack1Data(){
		return this._track1;
	}

	/**
	 * Get cardholder message on mPos
	 * @return
	 */
	public String getCardHolder(){
		return this.cardHolder;
	}

	/**
	 * Get track 2 data
	 * @return
	 */
	public String getTrack2Data(){
		return this._track2;
	}

	/**
	 * Random messages at the time of crypto card swiping.
	 * @return
	 */
	public String getTrackRandom(){
		return this._trackRandom;
	}

	/**
	 * For crypto card swiping
	 * @return
	 */
	public String getTrack3Data(){
		return this._track3;
	}

	/**
	 * Service code
	 * 
	 * @return String
	 */
	public String getTrackServiceCode(){
		return this._serviceCode;
	}

	/**
	 * 刷完不一定能保证拿到，请做好应对措施
	 * 
	 * @return String
	 */
	public String getMagExpDate(){
		// Empty and null both come back as null, so callers only need to test for null.
		if (_exp != null && !_exp.equals("")){
			return this._exp;
		}else{
			return null;
		}
	}

	/**
	 * Write value to mPos 
	 * 
	 * @param state
	 */
	public boolean mPosmodifyConfig(String state){
		// The plain, BPOS and UnionPay states each send two commands and need reply 00 to both;
		// the DUKPT state sends one.
		if (state.equals(MPOS_PLAIN_STATE)){
			String mposPlainState = "230100";
			String result = getDataWithCipherCode(mposPlainState);
			String mposClearTrackLine = "09020000";
			// The second command is sent even when the first failed; both replies are checked
			// afterwards.
			String result2 = getDataWithCipherCode(mposClearTrackLine);
			if (result != null && result2 != null){
				if ("00".equals(result) && "00".equals(result2)){
					return true;
				}else{
					return false;
				}
			}
		}else if (state.equals(MPOS_DUKPT_STATE)){
			String mposPlainState = "230102";
			String result = getDataWithCipherCode(mposPlainState);
			if (result != null){
				if ("00".equals(result)){
					return true;
				}else{
					return false;
				}
			}
		}else if (state.equals(MPOS_BPOS_STATE)){
			String mposBposState = "230103";
			String result = getDataWithCipherCode(mposBposState);
			
			String AESTrackLine = "09020003";
			String result2 = getDataWithCipherCode(AESTrackLine);
			if (result != null && result2 != null){
				if ("00".equals(result) && "00".equals(result2)){
					return true;
				}else{
					return false;
				}
			}

		}else if (state.equals(MPOS_UNIONPAY_STATE)){ // 银联
			String mposBposState = "230104";
			
			String result = getDataWithCipherCode(mposBposState);
			
			String AESTrackLine = "09020001";
			String result2 = getDataWithCipherCode(AESTrackLine);
			if (result != null && result2 != null){
				if ("00".equals(result) && "00".equals(result2)){
					return true;
				}else{
					return false;
				}
			}
		}
		// Reached for an unrecognised state or when any reply was null.
		return false;
	}


}
