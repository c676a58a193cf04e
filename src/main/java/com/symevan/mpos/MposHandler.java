/*
 * Drives a card terminal over a serial line. Opening the port starts a reader and a writer,
 * commands go out as hex strings (framed or raw), and incoming replies are handed to onParseData.
 * onParseData stores each reply in SharedPreferences as the last response and turns known codes
 * into card, print and EMV callbacks for the registered SwipeListeners. The request methods clear
 * that stored reply, send, then poll it until it appears or the timeout runs out, so only one
 * request may wait at a time. Magnetic-stripe replies are parsed into cached track fields that the
 * getters expose, and print and image flags also live in the preferences file.
 */
package com.symevan.mpos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.symevan.Constants;
import com.symevan.PrnStrData;
import com.symevan.Settings;
import com.symevan.SwipeEvent;
import com.symevan.SwipeListener;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.EmvStatus;
import com.symevan.enums.PosModel;
import com.symevan.enums.PrintStatus;
import com.symevan.serialport.SerialPort;
import com.symevan.utils.HCBoolean;
import com.symevan.utils.LogUtil;
import com.symevan.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MposHandler for TTL serial communication with the mPOS.
 */
public class MposHandler extends EMVHandler {
	/**
	 * Besides logging, TAG names the SharedPreferences file that both constructors open, so
	 * changing it moves the stored last response, print flags and config cache to a different
	 * file.
	 */
	private final static String TAG = "TTLHandler";

	/**
	 * The request methods make retryCount + 1 attempts, so the default of 1 gives two tries.
	 */
	private int retryCount = 1;
	/**
	 * Seconds per attempt. The request loops poll until their summed sleeps reach timeout * 1000
	 * ms.
	 */
	private int timeout = 3;
	/**
	 * Sleep between polls in the request loops. With timeout 3 and cmdTime 3, an attempt polls
	 * about 1000 times.
	 */
	private int cmdTime = 3; // default: 3ms
	private String lastResponse = null;

	/**
	 * Set true by onConnected and by the speed probe in connect, and set false by onDisconnected.
	 * While it is false, write, writeCipherCode and both request methods send nothing.
	 */
	private boolean connected = false;

	/**
	 * When true, writeCipherCode sends the command without a frame, and the request methods return
	 * null right after sending instead of waiting.
	 */
	private boolean isPrn = false;

	private boolean showFlag = false;
	private String prnFlag = "";
	/**
	 * Static, so it is shared by every instance. Copy-on-write lets the callback loops iterate
	 * while listeners are added or removed. onDestroy sets it to null.
	 */
	private static volatile List<SwipeListener> listeners = new CopyOnWriteArrayList<SwipeListener>();
	/**
	 * Created lazily by getInstance and cleared by onDestroy.
	 */
	private static MposHandler instance = null;
	private SharedPreferences _preferences = null;
	private String LAST = "lastResponse";

	/**
	 * Reply codes as hex strings, matched against each whole reply in onParseData: the card codes
	 * by equality, PRINT_EXIT by prefix, PRINT_IMAG and the EMV codes by suffix.
	 */
	private String IC_IN = "49";
	private String IC_OUT = "4f";
	private String MAG_SWIPE = "4d";
	private String PRINT_EXIT = "45584954205052494e54";

	private String PRINT_IMAG = "4249544d4150204f4b";
	/** Print lack of paper */
	private String PRINT_LACK_PAPER = "4e4f205041504552";
	private String EMV_OK = "49434f4b";
	private String EMV_ERR = "4943455252";

	/**
	 * Claimed under sendLock by the request methods, so a second caller gets null at once instead
	 * of also waiting on the single stored reply.
	 */
	private volatile boolean isSending = false;
	private final Object sendLock = new Object();

	// cache field for mag card function
	private String _track1 = "";
	private String _track2 = "";
	private String _track3 = "";
	private String _pan = "";
	private String _exp = "";
	private String _serviceCode = "";
	private String _trackRandom = "";
	private String cardHolder;
	/**
	 * Set only when the command sent is "0204". It makes onParseData hand non-status replies to
	 * checkValueForMag instead of the listeners.
	 */
	private boolean isReadMag = false;
	private String posModel = "Z91";
	private boolean isPrnText = false;

	/**
	 * Set by setTransparentMode once the device accepts the switch.
	 */
	public boolean isTransparent = false; //enter to transparent mode

	/**
	 * devName and baudrate are chosen in the constructors and may be replaced through
	 * setParameters or setBaudrate. They are read only when a port is opened.
	 */
	private String devName;
	private int baudrate;

	/**
	 * True means the port starts at 230400. The speed probe in connect clears it when no version
	 * is read.
	 */
	private boolean highSpeed = true;// 02 speed
	/**
	 * When true, connect opens the port directly through reConnect at the current baud rate, with
	 * no speed choice and no probe.
	 */
	private boolean isSpain = false;
	/**
	 * Chooses which low-speed branch of connect applies: when false only a Z90 falls back to
	 * 115200, when true any low-speed setting does.
	 */
	private boolean isHC = false;
	private Settings settings;

	/** The serial port */
	private SerialPort serialPort;

	/** The standard serial reader */
	private SerialReader reader;

	/** The tranparent serial reader */
	private TransparentSerialReader transparentReader;

	/** The serial writer */
	private SerialWriter writer;

	/**
	 * Before use TTLHandler, make sure that you can match the device path and baud rate
	 * @param context the context
	 * @param model the PosModel
	 * @deprecated {@link #MposHandler(Context)}.
	 */
	@Deprecated
	public MposHandler(Context context, PosModel model) {
		// The device path follows the model: Z91 uses /dev/ttyHSL1, every other model /dev/ttyS2.
		super(context);
		_preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// A reply equal to the hex of the ASCII bytes of "ESC" marks printing as exited in
		// onParseData.
		prnFlag = StringUtils.convertBytesToHex("ESC".getBytes());
		if(model.toString().equals(Constants.POS_Z91)){
			devName = "/dev/ttyHSL1";
		} else {
			devName = "/dev/ttyS2";
		}
		posModel = model.toString();

		// Field initializers run after super() returns, so highSpeed is still true here and this
		// constructor always starts at 230400.
		if(isHighSpeed()){
			baudrate = 230400;
		} else {
			baudrate = 115200;
		}

		// Hands Settings the list object held at this moment.
		settings = Settings.getInstance(this);

		settings.setListeners(listeners);
	}

	/**
	 * Before use TTLHandler, make sure that you can match the device path and baud rate
	 * @param context the context
	 */
	public MposHandler(Context context) {
		super(context);
		// The model is taken from the build display string. For example, a display starting with
		// "V" and containing "_" gives Z91, /dev/ttyHSL1 and 230400, while "PS118…" gives Z90,
		// /dev/ttyS2 and 115200.
		String device = Build.DISPLAY;

		if (device.startsWith("PS118")) {
			setPosModel(Constants.POS_Z90);
			// isHC is still its initial false here, so a PS118 build always switches to low speed.
			if(!isHC)
				setHighSpeed(false);
		} else if (device.startsWith("V") && device.contains("_")) {
			setPosModel(Constants.POS_Z91);
		} else {
			setPosModel(Constants.POS_PHONE);
		}
		Log.d(TAG, device + "," + getPosModel());

		_preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		prnFlag = StringUtils.convertBytesToHex("ESC".getBytes());
		if (getPosModel().equals(Constants.POS_Z91)) {
			devName = "/dev/ttyHSL1";
		} else {
			devName = "/dev/ttyS2";
		}

		if(isHighSpeed()){
			baudrate = 230400;
		} else {
			baudrate = 115200;
		}
		settings = Settings.getInstance(this);

		settings.setListeners(listeners);
	}

	/**
	 * Get MposHandler instance
	 * @param context the Context
	 * @param model the PosModel support for ttl
	 * @return the MposHandler instance
	 * @deprecated {@link #getInstance(Context)}.
	 */
	@Deprecated
	public static MposHandler getInstance(Context context, PosModel model) {
		// The first call creates the instance. Later calls return the same object and ignore their
		// arguments, including a different model.
		if (instance == null) {
			synchronized (MposHandler.class) {
				if (instance == null) {
					instance = new MposHandler(context, model);
				}
			}
		}
		return instance;
	}

	/**
	 * Get MposHandler instance
	 * @param context the Context
	 * @return the MposHandler instance
	 */
	public static MposHandler getInstance(Context context) {
		// Same lazy creation as the deprecated overload. A context passed after the first call is
		// ignored.
		if (instance == null) {
			synchronized (MposHandler.class) {
				if (instance == null) {
					instance = new MposHandler(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Add a swipe listener
	 * @param listener the SwipeListener
	 */
	@Override
	public void addSwipeListener(SwipeListener listener) {
		// Replaces the list when HCBoolean.isEmpty reports it empty, for example after onDestroy.
		if (HCBoolean.isEmpty((Object) listeners)) {
			listeners = new CopyOnWriteArrayList<SwipeListener>();
		}
		listeners.add(listener);
		LogUtil.d(TAG, "addSwipeListener:" + listeners.size());
	}

	/**
	 *
	 * @param listener the SwipeListener
	 */
	@Override
	public void removeSwipeListener(SwipeListener listener) {
		// Guards against the null list left by onDestroy.
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
		LogUtil.d(TAG, "removeSwipeListener:" + listeners.size());
	}

	/**
	 * Get retry count。
	 * @return the retry count
	 */
	@Override
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 *
	 * @param retryCount the retry count
	 */
	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Get timeout。
	 * @return the timeout
	 */
	@Override
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Set timeout
	 * @param timeout the timeout:seconds
	 */
	@Override
	public void setTimeout(int timeout) {
		// connect sets this to 1 second for its version probe and back to 3 afterwards,
		// overwriting any value set here.
		this.timeout = timeout;
	}

	/**
	 * get cmdtime
	 * @return the commandTime
	 */
	public int getCmdTime() {
		return cmdTime;
	}

	/**
	 *
	 * @param cmdTime the cmdtime
	 */
	public void setCmdTime(int cmdTime) {
		this.cmdTime = cmdTime;
	}

	/**
	 * Get last response
	 * @return the last response
	 */
	public String getLastResponse() {
		return lastResponse;
	}

	/**
	 * Store last response
	 * @param lastResponse the last response
	 */
	public void setLastResponse(String lastResponse) {
		this.lastResponse = lastResponse;
	}

	/**
	 * Check card connected
	 * @return true if connected else false
	 */
	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Set connected
	 * @param connected
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * Check printer
	 * @return true if is printing and vice versa
	 */
	@Override
	public boolean isPrn() {
		return isPrn;
	}

	/**
	 * Set printer mode
	 * @param isPrn if true commands are sent without the command frame
	 */
	@Override
	public void setPrn(boolean isPrn) {
		this.isPrn = isPrn;
	}

	/**
	 * Check whether exit print model
	 * @return true for printer
	 * @see #isPrn()
	 */
	@Override
	public boolean isExit() {
		// Reads the print-status preference, which defaults to true when never stored.
		return getPrintStatus();
	}

	/**
	 * Set end of print text model
	 * @param exit
	 */
	@Override
	public void setExit(boolean exit) {
		setPrintStatus(exit);
	}

	/**
	 * Show command logs for debug
	 * @param showFlag True mean show and false will not
	 */
	@Override
	public void setShowLog(boolean showFlag) {
		this.showFlag = showFlag;
		// Also switches LogUtil's debug output, which is not limited to this class.
		LogUtil.setDebug(showFlag);
	}

	/**
	 * Return if showed log
	 * @return True means to log all command between SDK and Card
	 */
	@Override
	public boolean isShowLog() {
		return showFlag;
	}

	/**
	 * Get pos Model
	 * @return the pos model
	 */
	@Override
	public String getPosModel() {
		return posModel;
	}

	/**
	 * Set pos model
	 * @param posModel the PosModel
	 * @see #getPosModel()
	 */
	public void setPosModel(String posModel) {
		this.posModel = posModel;
	}

	/**
	 * Check if set print a text
	 * @return
	 * @see #isPrn()
	 */
	public boolean isPrnText() {
		return isPrnText;
	}

	/**
	 * Set whether a text is printed
	 * @param isPrnText
	 */
	@Override
	public void setPrnText(boolean isPrnText) {
		this.isPrnText = isPrnText;
	}

	/**
	 * is print bmp OK
	 * @return
	 */
	@Override
	public boolean isImageOK() {
		// Reads the image-status preference, which defaults to false when never stored.
		return getImageStatus();
	}

	/**
	 *
	 * @param imageOK
	 * @hide
	 */
	@Override
	public void setImageOK(boolean imageOK) {
		LogUtil.d(TAG, "setImageOK:" + imageOK);
		setImageStatus(imageOK);
	}

	/**
	 * whether is high Speed serial port
	 * @return true if high speed,else low speed
	 */
	@Override
	public boolean isHighSpeed(){
		return highSpeed;
	}

	/**
	 * set to high Speed
	 * @param highSpeed
	 */
	@Override
	public void setHighSpeed(boolean highSpeed){
		this.highSpeed = highSpeed;
	}

	/**
	 * Set the device path and baud rate
	 * @param devName the device path
	 * @param baudrate the baud rate
	 */
	public void setParameters(String devName, int baudrate) {
		// Takes effect only on the next connect, since the port is opened with these values.
		this.devName = devName;
		this.baudrate = baudrate;
	}

	/**
	 *
	 * @return the baud rat
	 */
	public int getBaudrate() {
		return baudrate;
	}

	/**
	 * Set the baud rate used when connecting
	 * @param baudrate
	 */
	public void setBaudrate(int baudrate) {
		this.baudrate = baudrate;
	}

	/**
	 * When true, connect opens through reConnect without the version probe.
	 */
	private boolean isInBoot = false;

	public boolean isInBoot() {
		return isInBoot;
	}

	public void setInBoot(boolean isInBoot) {
		this.isInBoot = isInBoot;
	}

	/**
	 * Makes mPos into transparent mode
	 * @return True for transparent mode
	 */
	public boolean setTransparentMode() {
		// The switch command goes out raw through write. Only the exact reply "00" counts as
		// accepted.
		String data = getDataWithTransparentCode("02 00 03 25 05 00 23");
		if ("00".equals(data)) {
			isTransparent = true;
			// Stop errors are ignored so the switch still happens. Both readers would otherwise
			// read the same input stream.
			try {
				if(reader != null)
					reader.stop();
			}catch (Exception e){

			}
			// Needs an open port; serialPort is set only by connect or reConnect.
			transparentReader = new TransparentSerialReader(this, serialPort.getInputStream());
			transparentReader.start();
			if (isShowLog() && isConnected()) {
				Log.d(TAG, "Enter transparent mode success");
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Connect the serial device
	 * @return true if connect suc else false
	 */
	public synchronized boolean connect() {
		// Decision order: isSpain, then the low-speed fallbacks, then boot mode, each opening
		// through reConnect. Only if none applies is the port opened at the current baud rate and
		// probed. Example: a phone model keeps highSpeed true, opens at 230400 and reopens at
		// 115200 if the probe reads no version. The method returns true before the probe finishes;
		// listeners learn the outcome through onConnected.
		Log.d(TAG,"SDK:"+settings.getSDKversion());

		if(isSpain){
			return reConnect();
		}
		if(isHC == false){
				if(!isHighSpeed() && getPosModel().equals(Constants.POS_Z90)){//if z90 model,init as 01speed
					baudrate = 115200;
					Log.d(TAG,"reConnect:start with 01speed");
					return reConnect();
				}
		}else {
			if(!isHighSpeed()){
				baudrate = 115200;
				Log.d(TAG,"reConnect:start with 01speed");
				return reConnect();
			}
		}
		Log.d(TAG,"isInBoot:"+isInBoot);
		if(isInBoot()){
			Log.d(TAG,"in boot now");
			return reConnect();
		}

		try {
			// Opens the port and starts the reader and writer on its streams before any command
			// can be written.
			serialPort = new SerialPort(new File(devName), baudrate, 0);
			reader = new SerialReader(this, serialPort.getInputStream());
			reader.start();
			writer = new SerialWriter(this, serialPort.getOutputStream());
			writer.start();
			//using asyn,for check version
			new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG,"start with 02speed");
                        Thread.sleep(100);
                        // The probe waits 1 second. Both paths set it back to 3 afterwards.
                        setTimeout(1);//first time check only, change timeout to 1 second
                        // connected must be true before the probe, since the send and request
                        // methods in this class do nothing or return null while it is false.
                        setConnected(true);
                        String version = settings.readVersion();
                        Log.d(TAG,"ver:"+version);
                        // An empty version is taken to mean the device is not at 230400. The
                        // reader, writer and port are torn down and reopened at 115200 through
                        // reConnect, and highSpeed is cleared.
                        if(HCBoolean.isEmpty(version)){
                            reader.stop();
                            reader = null;
                            writer.stop();
                            writer = null;
                            serialPort.close();
                            serialPort = null;
                            baudrate = 115200;
                            Log.d(TAG,"start to 01speed");
                            setConnected(false);
                            reConnect();
                            setHighSpeed(false);
                            setTimeout(3);//rst timeout to 3s
                        } else {
			                setTimeout(3);//rst timeout to 3s
			                onConnected();
		                }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
		} catch (Exception e) {
			// Opening errors surface as an exception rather than a false return; connect never
			// returns false.
			throw new IllegalArgumentException("TTL Connection Failed!", e);
		}

		return true;
	}

	/**
	 * Same open sequence as connect, with no speed probe. onConnected fires about 100 ms later on
	 * another thread, after this method has returned.
	 */
	private synchronized boolean reConnect() {
		try {
			serialPort = new SerialPort(new File(devName), baudrate, 0);
			reader = new SerialReader(this, serialPort.getInputStream());
			reader.start();
			writer = new SerialWriter(this, serialPort.getOutputStream());
			writer.start();

			//using asyn, notify connected after a short delay
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
						onConnected();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}).start();
		} catch (Exception e) {
			throw new IllegalArgumentException("TTL Connection Failed!", e);
		}
		return true;
	}

	/**
	 * Marks the link up, notifies every listener, then re-enables printing by storing a print
	 * status of true.
	 */
	private void onConnected() {
		setConnected(true);
		for (SwipeListener listener : listeners) {
			listener.onConnected(new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
		}
		setPrintStatus(true);// allow print
	}

	/**
	 * Monitor card status
	 * CardDetected.INSERTED mean card inserted
	 * CardDetected.REMOVED mean card removed
	 * @param detected
	 */
	@Override
	public void onCardDected(CardDetected detected) {
		// Reports card state from the inherited flow and from checkValueForMag (MAGERR, ICCHIP) to
		// every listener.
		for (SwipeListener listener : listeners) {
			listener.onCardDetect(detected);
		}
	}

	/**
	 * Get connection status
	 * @return True if power on mean connection successfully else false
	 */
	public boolean isPowerOn() {
		return isConnected();
	}

	/**
	 * Reached only from close, so listeners hear a disconnect even if no connection was ever made.
	 */
	private void onDisconnected() {

		setConnected(false);
		for (SwipeListener listener : listeners) {
			listener.onDisconnected(new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
		}
	}

	/**
	 * Called when parse the data returned by command successfully
	 * @param response the data
	 */
	@Override
	public void onParseData(String response) {

		// filter for print mode
		if (response.equals(prnFlag)) { // ESC
			// Checked before the connected test, so an exit reply always updates the print status.
			setExit(true);
		}
		// Stored whether or not the link is marked connected. A request waiting in
		// getDataWithCipherCode ends on any stored reply, including an unsolicited card or print
		// code.
		setLast(response);
		if (!isConnected()) {
			return;
		}
		// state filter first
		if (response.equals(IC_IN)) {
			for (SwipeListener listener : listeners) {
				listener.onCardDetect(CardDetected.INSERTED);
			}
		} else if (response.equals(IC_OUT)) {

			// When the card is removed, a running inherited flow is cancelled before listeners
			// hear of the removal.
			if (isRunning()) {
				cancel();
			}
			for (SwipeListener listener : listeners) {
				listener.onCardDetect(CardDetected.REMOVED);
			}
		} else if (response.equals(MAG_SWIPE)) {
			for (SwipeListener listener : listeners) {
				listener.onCardDetect(CardDetected.SWIPED);
			}
		} else if (response.startsWith(PRINT_EXIT)) {
			setExit(true);
			LogUtil.d(TAG, "PRINT_EXIT listeners size:" + listeners.size());
			for (SwipeListener listener : listeners) {
				LogUtil.d(TAG, "callback PrintStatus.EXIT");
				listener.onPrintStatus(PrintStatus.EXIT);
			}
		} else if (response.endsWith(PRINT_IMAG)) {
		    // Clears the image flag. The printing flag in Settings is cleared only when
		    // printQueueStart has opened the queue.
		    setImageOK(false);
            if(isOpenPrintQueue)
			    settings.setPrinting(false);
			LogUtil.d(TAG, "PRINT_IMAG listeners size:" + listeners.size());
			for (SwipeListener listener : listeners) {
				LogUtil.d(TAG, "callback PrintStatus.IMAGES");
				listener.onPrintStatus(PrintStatus.IMAGES);
			}
		} else if (response.equals(PRINT_LACK_PAPER)) {
			// Lack of paper ends printing in every store: the exit flag, the Settings printing
			// flag and the image flag.
			setExit(true);
            settings.setPrinting(false);
			setImageOK(false);
			LogUtil.d(TAG, "PRINT_LACK_PAPER listeners size:" + listeners.size());
			for (SwipeListener listener : listeners) {
				LogUtil.d(TAG, "callback PrintStatus.LACK_PAPER");
				listener.onPrintStatus(PrintStatus.LACK_PAPER);
			}
		} else {
			// Only replies matching no status code reach here. After a "0204" command they are
			// parsed as stripe data and never reach onParseData listeners.
			if (!isReadMag) {
				if (response.endsWith(EMV_OK)) {
					for (SwipeListener listener : listeners) {
						listener.onEmvStatus(EmvStatus.OK);
					}
				} else if (response.endsWith(EMV_ERR)) {
					for (SwipeListener listener : listeners) {
						listener.onEmvStatus(EmvStatus.ERR);
					}
				} else {
					for (SwipeListener listener : listeners) {
						listener.onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, response));
					}
				}
			} else {
				checkValueForMag(response);
			}
		}

	}

	@Override
	public void printStatusCallBack(PrintStatus printStatus) {
		for (SwipeListener listener : listeners) {
			listener.onPrintStatus(printStatus);
		}
	}

	/**
	 * Send command
	 * @param cmd for printer: printer command
	 * @hide
	 */
	@Override
	public void writeCipherCode(String cmd) {
		// Frame layout: "02", the payload length in bytes as two hex bytes (high, low), the
		// payload, then an XOR checksum of the length bytes and payload. Example: "04 00" becomes
		// payload "0400", length "0002", checksum 00^02^04^00 = 06, sent as "020002040006".
		if (isConnected() && writer != null) {
			if (isPrn()) {
				writer.send(cmd.replaceAll(" ", ""));
			} else {
				String realCmd = cmd.replaceAll(" ", "");
				// add pre command label and get length
				int len = realCmd.length();
				StringBuffer buffer = new StringBuffer();
				buffer.append("02");
				// len counts hex characters, so len / 2 is the byte count. The byte casts keep
				// only the low 16 bits of that count.
				String content = StringUtils.convertBytesToHex(new byte[]{(byte) ((len / 2) / 256)}) + StringUtils.convertBytesToHex(new byte[]{(byte) ((len / 2) % 256)}) + realCmd;
				buffer.append(content);
				int temp = 0;
				// calculate check sum
				for (int i = 0; i < len + 4; i = i + 2) {
					if (i == 0) {
						temp = Integer.parseInt(content.substring(i, i + 2), 16);
						continue;
					}
					temp ^= Integer.parseInt(content.substring(i, i + 2), 16);
				}
				// temp lies in 0..255, so toHexString yields one or two lowercase characters. A
				// single one is zero-padded to keep the checksum one byte wide.
				if (Integer.toHexString(temp).length() != 1) {
					writer.send(buffer.toString() + Integer.toHexString(temp));
				} else {
					writer.send(buffer.toString() + "0" + Integer.toHexString(temp));
				}
			}
		}
	}

	/**
	 * Write command to mPOS
	 * @param cmd
	 */
	public void write(String cmd){
		// Sends the spaces-stripped string as-is, with no frame or checksum. The transparent-mode
		// path uses this.
		if (isConnected() && writer != null) {
			String realCmd = cmd.replaceAll(" ", "");
			writer.send(realCmd);
		}
	}

	/**
	 * Send ASCII command to mPOS, return mPOS response data or null
	 * @param cmd:like 0400 or what you can find in each interface
	 * @return the response data or null when error occurred
	 * @hide
	 */
	@Override
	public String getDataWithCipherCode(String cmd) {
		// Returns null at once if another request is already waiting. With the defaults
		// (retryCount 1, timeout 3, cmdTime 3), a silent device costs two attempts of about 3000
		// ms of polling each, plus the 10 ms pauses, before null comes back.
		synchronized (sendLock) {
			if (isSending) {
				return null;
			}
			isSending = true;
		}
		int tempTime = 0;
		for (int i = retryCount + 1; i > 0; i--) {
			if (!isConnected()) {
				isSending = false;
				return null;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
			}
			// Cleared before sending so a reply left over from earlier is not taken as this
			// command's answer.
			setLast(null);
			if (cmd.equals("0204")) {
				isReadMag = true;
			} else {
				isReadMag = false;
			}
			writeCipherCode(cmd);
			// In printer mode nothing is awaited; the command is fire-and-forget.
			if (isPrn) {
				isSending = false;
				return null;
			}
			tempTime = 0;
			// Ends on a reply, on disconnect, or once the summed sleeps reach timeout * 1000 ms.
			// tempTime counts only the sleeps, so the real wait is somewhat longer.
			while (isConnected() && getLast() == null) {
				if (tempTime < (timeout * 1000)) {
					try {
						Thread.sleep(cmdTime);
					} catch (InterruptedException e) {
					}
					tempTime += cmdTime;
				} else {
					break;
				}
			}
			if (getLast() != null) {
				isSending = false;
				return getLast();
			}
		}
		isSending = false;
		// After the last attempt this is null unless a reply arrived just after the final check.
		return getLast();
	}

	/**
	 *
	 * @param cmd:like 0400 or what you can find in each interface
	 * @return the response data or null when error occurred
	 */
	public String getDataWithTransparentCode(String cmd) {
		// Same wait-and-retry protocol as getDataWithCipherCode, but the command is sent raw
		// through write instead of being framed.
		synchronized (sendLock) {
			if (isSending) {
				return null;
			}
			isSending = true;
		}
		int tempTime = 0;
		for (int i = retryCount + 1; i > 0; i--) {
			if (!isConnected()) {
				isSending = false;
				return null;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e1) {
			}
			setLast(null);
			if (cmd.equals("0204")) {
				isReadMag = true;
			} else {
				isReadMag = false;
			}
			write(cmd);
			if (isPrn) {
				isSending = false;
				return null;
			}
			tempTime = 0;
			while (isConnected() && getLast() == null) {
				if (tempTime < (timeout * 1000)) {
					try {
						Thread.sleep(cmdTime);
					} catch (InterruptedException e) {
					}
					tempTime += cmdTime;
				} else {
					break;
				}
			}
			if (getLast() != null) {
				isSending = false;
				return getLast();
			}
		}
		isSending = false;
		return getLast();
	}

	/**
	 * Close the connection with mPOS
	 */
	@Override
	public synchronized void close() {
		// Teardown order: cancel any running flow and reset the kernel, stop the reader,
		// transparent reader and writer, close the port, stop the print queue, then notify
		// listeners. Each stop has its own try block so one failure does not skip the rest.
		if (isRunning()) {
			cancel();
		}
		resetKernel();
		try{
			if(reader != null){
				reader.stop();
			}
		} catch (Exception e){

		}

		reader = null;
		try{
			if(transparentReader != null){
				transparentReader.stop();
			}
		} catch (Exception e){

		}

		transparentReader = null;
		try{
			if(writer != null){
				writer.stop();
			}
		} catch (Exception e){

		}

		writer = null;
		try{
			if(serialPort != null){
				serialPort.close();
				serialPort = null;
			}
		} catch (Exception e){

		}

		printQueueStop();

		onDisconnected();
	}

	/**
	 * Close the connection and release the instance and listeners
	 */
	public void onDestroy() {
		// After this, getInstance builds a fresh instance, and listeners must be added again
		// because the shared list is gone.
		close();
		instance = null;
		listeners = null;
	}

	/**
	 * set last response
	 * @param data
	 */
	public void setLast(String data) {
		// commit writes synchronously. The stored value is kept in the preferences file, so it
		// outlives this object until the next setLast; passing null removes the key, which getLast
		// then reads as null.
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(LAST, data);
		editor.commit();
	}

	/**
	 * get last response
	 * @return last response string
	 */
	public String getLast() {
		// Polled by both request loops. Returns null when no reply is stored.
		return _preferences.getString(LAST, null);
	}

    private String PRINT_STATUS = "printStatus";

    /**
     * Stored in preferences rather than a field, so isExit reflects the last value written by any
     * path, including onConnected and the print replies.
     */
    public void setPrintStatus(boolean printStatus) {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putBoolean(PRINT_STATUS, printStatus);
		editor.commit();
		if (isShowLog()) {
			Log.d(TAG, "setPrintStatus:" + printStatus);
		}
	}

	/**
	 * true:can write data to mpos
	 * @return
	 */
	public boolean getPrintStatus() {
		// Defaults to true, so printing is allowed before any status has been written.
		return _preferences.getBoolean(PRINT_STATUS, true);
	}

    private String IMAGE_STATUS = "imageStatus";

	public void setImageStatus(boolean imageStatus) {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putBoolean(IMAGE_STATUS, imageStatus);
		editor.commit();
		LogUtil.d(TAG, "setImageStatus:" + imageStatus);
	}

	public boolean getImageStatus() {
		return _preferences.getBoolean(IMAGE_STATUS, false);
	}

	/**
	 * Failure on any path clears the fields and raises MAGERR. A successful parse fires no event
	 * by itself; callers read the getters afterwards, and only a chip service code raises ICCHIP.
	 */
	private void checkValueForMag(String tags) {
		// Fields are cleared first. A parse error clears them again and reports MAGERR.
		resetData();
		try {
			if (tags != null) {
				// Fixed layout after the first suffix (offsets in hex characters): the track
				// indicator at 0..2, random data at 2..18 (8 bytes), track 2 at 18..66 (24 bytes).
				// For indicators 06/07, track 3 follows at 66..178 and the PAN length byte at
				// 178..180. Then come the PAN, 3 service-code characters, one skipped byte and 4
				// expiry characters. Example: panLen 16 puts the PAN at 180..212, the service code
				// at 212..218 and the expiry at 220..228.
				if (tags.endsWith("4d414745")) {
					String track = tags.substring(0, 2);
					_trackRandom = tags.substring(2, 2 * 8 + 2);
					_track2 = tags.substring(2 * 8 + 2, 2 * 32 + 2);
					if (track.equals("06") || track.equals("07")) {
						_track3 = tags.substring(2 * 32 + 2, 2 * 88 + 2);
						int panLen = Integer.parseInt(tags.substring(2 * 88 + 2, 2 * 89 + 2), 16);
						_pan = StringUtils.covertHexToASCII(tags.substring(2 * 89 + 2, 2 * 89 + 2 + panLen * 2));
						_serviceCode = StringUtils.covertHexToASCII(tags.substring(2 * 89 + 2 + panLen * 2, 2 * 89 + 2 + panLen * 2 + 6));
						_exp = StringUtils.covertHexToASCII(tags.substring(2 * 89 + 2 + panLen * 2 + 8, 2 * 89 + 2 + panLen * 2 + 16));
						icchip();
					} else if (track.equals("03") || track.equals("02")) {
						// Indicators 02/03 carry no track 3, so the PAN length byte sits right
						// after track 2, at 66..68.
						int panLen = Integer.parseInt(tags.substring(2 * 32 + 2, 2 * 33 + 2), 16);
						_pan = StringUtils
								.covertHexToASCII(tags.substring(2 * 33 + 2, 2 * 33 + 2 + panLen * 2));
						_serviceCode = StringUtils.covertHexToASCII(tags.substring(2 * 33 + 2 + panLen * 2, 2 * 33 + 2
								+ panLen * 2 + 6));
						_exp = StringUtils
								.covertHexToASCII(tags.substring(2 * 33 + 2 + panLen * 2 + 8, 2 * 33 + 2 + panLen
										* 2 + 16));
						icchip();
					}
				} else if (tags.endsWith("4d414752")) {
					String track = tags.substring(0, 2);
					if (track.equals("06") || track.equals("07")) {
						int track2Len = Integer.parseInt(tags.substring(2, 4), 16);
						_track2 = tags.substring(4, 4 + track2Len);

						// Even example: track2Len 0x26 = 38 puts track 2 at 4..42 and the track 3
						// length byte at 42..44.
						if (track2Len % 2 == 0) {
							int track3Len = Integer.parseInt(tags.substring(4 + track2Len, 4 + track2Len + 2), 16);
							_track3 = tags.substring(4 + track2Len + 2, 4 + track2Len + 2 + track3Len);
							if (track3Len % 2 == 0) {
								// Here the PAN length counts bytes, so the PAN spans panLen * 2
								// hex characters.
								int panLen = Integer.parseInt(
										tags.substring(4 + track2Len + 2 + track3Len, 4 + track2Len + 2 + track3Len + 2), 16);
								_pan = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + track3Len + 2, 4 + track2Len + 2
										+ track3Len + 2 + panLen * 2));
								_serviceCode = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + track3Len + 2 + panLen * 2,
										4 + track2Len + 2 + track3Len + 2 + panLen * 2 + 6));
								_exp = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + track3Len + 2 + panLen * 2 + 8,
										4 + track2Len + 2 + track3Len + 2 + panLen * 2 + 16));
								icchip();
							} else {
								// After an odd track 3, the pad character is skipped. The length
								// byte is doubled up front, so panLen already counts hex
								// characters.
								int panLen = Integer.parseInt(
										tags.substring(4 + track2Len + 2 + track3Len + 1, 4 + track2Len + 2 + track3Len + 3), 16)
										* 2;
								_pan = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + track3Len + 3, 4 + track2Len + 2
										+ track3Len + 3 + panLen));
								_serviceCode = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + track3Len + 3 + panLen,
										4 + track2Len + 2 + track3Len + 3 + panLen + 6));
								_exp = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + track3Len + 3 + panLen + 8, 4
										+ track2Len + 2 + track3Len + 3 + panLen + 16));
								icchip();
							}
						} else {
							// Odd example: track2Len 0x25 = 37 puts track 2 at 4..41, one pad
							// character at 41, and the track 3 length at 42..44.
							int track3Len = Integer.parseInt(tags.substring(4 + track2Len + 1, 4 + track2Len + 3), 16);
							_track3 = tags.substring(4 + track2Len + 3, 4 + track2Len + 3 + track3Len);
							if (track3Len % 2 == 0) {
								// In this branch too the PAN length is doubled as it is read, so
								// later offsets add panLen directly.
								int panLen = Integer.parseInt(
										tags.substring(4 + track2Len + 3 + track3Len, 4 + track2Len + 3 + track3Len + 2), 16)
										* 2;
								_pan = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + track3Len + 2, 4 + track2Len + 3
										+ track3Len + 2 + panLen));
								_serviceCode = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + track3Len + 2 + panLen,
										4 + track2Len + 3 + track3Len + 2 + panLen + 6));
								_exp = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + track3Len + 2 + panLen + 8, 4
										+ track2Len + 3 + track3Len + 2 + panLen + 16));
								icchip();
							} else {
								int panLen = Integer.parseInt(
										tags.substring(4 + track2Len + 3 + track3Len + 1, 4 + track2Len + 3 + track3Len + 3), 16)
										* 2;
								_pan = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + track3Len + 3, 4 + track2Len + 3
										+ track3Len + 3 + panLen));
								_serviceCode = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + track3Len + 3 + panLen,
										4 + track2Len + 3 + track3Len + 3 + panLen + 6));
								_exp = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + track3Len + 3 + panLen + 8, 4
										+ track2Len + 3 + track3Len + 3 + panLen + 16));
								icchip();
							}
						}
					} else if (track.equals("03") || track.equals("02")) {
						// Indicators 02/03 carry only track 2, followed (after a pad character
						// when its length is odd) by the PAN length byte.
						int track2Len = Integer.parseInt(tags.substring(2, 4), 16);
						_track2 = tags.substring(4, 4 + track2Len);

						if (track2Len % 2 == 0) {
							int panLen = Integer.parseInt(tags.substring(4 + track2Len, 4 + track2Len + 2), 16);
							_pan = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2, 4 + track2Len + 2 + panLen * 2));
							_serviceCode = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + panLen * 2, 4 + track2Len + 2
									+ panLen * 2 + 6));
							_exp = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 2 + panLen * 2 + 8, 4 + track2Len + 2
									+ panLen * 2 + 8 + 8));
							icchip();
						} else {
							int panLen = Integer.parseInt(tags.substring(4 + track2Len + 1, 4 + track2Len + 3), 16);
							_pan = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3, 4 + track2Len + 3 + panLen * 2));
							_serviceCode = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + panLen * 2, 4 + track2Len
									+ 3 + panLen * 2 + 6));
							_exp = StringUtils.covertHexToASCII(tags.substring(4 + track2Len + 3 + panLen * 2 + 8, 4 + track2Len + 3
									+ panLen * 2 + 8 + 8));
							icchip();
						}
					}
				} else if ((tags.startsWith("01") || tags.startsWith("02") || tags.startsWith("03") || tags.startsWith("04")
                        || tags.startsWith("05") || tags.startsWith("06") || tags.startsWith("07"))
						&& (!tags.endsWith("4d414745")) && !tags.endsWith("4d414752")) {
					// Unsuffixed replies starting with 01..07 are decoded wholly to ASCII and
					// split on sentinel characters. Example "B1234^X Y^2612101?;1234=2612101?":
					// track 1 "B1234^X Y^2612101", PAN "1234", holder "X Y", expiry "2612", track
					// 2 "1234=2612101", then service code "101" taken from track 2.
					String allData = StringUtils.covertHexToASCII(tags);
					int inde1 = allData.indexOf("B");
					int inde1_1 = 0;
					if (inde1 >= 0) {
						// A 'B' with no later '?' or '^' gives a negative index. The substring
						// then throws, and the catch reports MAGERR.
						inde1_1 = allData.indexOf("?", inde1);
						int inde1_2 = allData.indexOf("^");
						_track1 = allData.substring(inde1, inde1_1);
						_pan = allData.substring(inde1 + 1, inde1_2);

						int inde1_3 = allData.indexOf("^", inde1_2 + 1);
						// The holder and expiry are taken only when a second '^' exists with at
						// least four characters after it.
						if ((inde1_3 > 0) && (inde1_3 < allData.length() - 4)) {
							cardHolder = allData.substring(inde1_2 + 1, inde1_3);
							_exp = allData.substring(inde1_3 + 1, inde1_3 + 5);
						}
					}
					int inde2 = allData.indexOf(";", inde1_1);
					// ";99" marks track 3. A ';' at that same position is not treated as track 2.
					int inde2_3 = allData.indexOf(";99");
					if (inde2 >= 0 && (inde2 != inde2_3)) {
						int inde2_1 = allData.indexOf("?", inde2);
						_track2 = allData.substring(inde2 + 1, inde2_1);
						if (_pan.equals("")) {
							// Without a track 1 PAN, the PAN is the part of track 2 before the
							// first '='.
							_pan = allData.substring(inde2 + 1, allData.indexOf("="));
						}
					}
					if (inde2_3 >= 0) {
						int inde3_1 = allData.lastIndexOf("?");
						_track3 = allData.substring(inde2_3 + 1, inde3_1);
					}
					// The expiry and service code read from track 2 replace any expiry taken from
					// track 1.
					if (!_track2.equals("") && _track2 != null) {
						if(_track2.contains("=")){
							int index = _track2.indexOf("=");
							_exp = _track2.substring(index+1, index+5);
							_serviceCode = _track2.substring(index+5, index+8);
							icchip();
						}
					}
				}
			} else {
				resetData();
				onCardDected(CardDetected.MAGERR);
			}
		} catch (Exception e) {
			resetData();
			onCardDected(CardDetected.MAGERR);
		}
	}

	private void icchip() {
		// Only a service code starting with 2 or 6 raises ICCHIP. For example, "101" raises
		// nothing.
		if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")) {
			onCardDected(CardDetected.ICCHIP);
		}
	}

	private void resetData() {
		cardHolder = "";
		_track1 = "";
		_track2 = "";
		_track3 = "";
		_pan = "";
		_exp = "";
		_serviceCode = "";
		_trackRandom = "";
	}

	/**
	 * 磁卡PAN
	 *
	 * @return
	 */
	public String getMagPan() {
		return _pan;
	}

	public String getTrack1Data() {
		return _track1;
	}

	public String getTrack2Data() {
		return _track2;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public String getTrackRandom() {
		return _trackRandom;
	}

	public String getTrack3Data() {
		return _track3;
	}

	public String getTrackServiceCode() {
		return _serviceCode;
	}

	public String getMagExpDate() {
		// Returns null rather than an empty string when HCBoolean.isEmpty reports the cached
		// expiry empty.
		return HCBoolean.isEmpty(_exp) ? null : _exp;
	}

	/**
	 * Public, mutable keys compared by equals in mPosmodifyConfig. An unmatched state sends
	 * nothing and returns "".
	 */
	public static String MPOS_PLAIN_STATE = "Mpos_Plain_state";
	public static String MPOS_DUKPT_STATE = "Mpos_dukpt_state";
	public static String MPOS_BPOS_STATE = "Mpos_BPos_state";
	public static String MPOS_UNIONPAY_STATE= "Mpos_UnionPay_state";

	/**
	 *
	 * @param state
	 * @return
	 * @hide
	 */
	public String mPosmodifyConfig(String state) {
		// Both commands of a pair are sent even when the first returns null. Only when every reply
		// is non-null is modifyState set, so that the next mPoscheckConfig queries the device
		// again; otherwise "" is returned.
		if (state.equals(MPOS_PLAIN_STATE)) {
			String value = getDataWithCipherCode("230100");
			String value1 = getDataWithCipherCode("09020000");
			if (value != null && value1 != null) {
				commitPreferences(4);
				return value + value1;
			}
		} else if (state.equals(MPOS_DUKPT_STATE)) {
			String value = getDataWithCipherCode("230102");
			if (value != null) {
				commitPreferences(4);
				return value;
			}
		} else if (state.equals(MPOS_BPOS_STATE)) {
			String part1 = getDataWithCipherCode("230103");
			String part2 = getDataWithCipherCode("09020003");
			if (part1 != null && part2 != null) {
				commitPreferences(4);
				return part1 + part2;
			}
		} else if (state.equals(MPOS_UNIONPAY_STATE)) {
			String part1 = getDataWithCipherCode("230104");
			String part2 = getDataWithCipherCode("09020001");
			if (part1 != null && part2 != null) {
				commitPreferences(4);
				return part1 + part2;
			}
		}
		return "";
	}

	/**
	 * Reloaded from preferences on each mPoscheckConfig call, so these fields only mirror the
	 * stored flags.
	 */
	private boolean _checkState = false;
	private boolean _modifyState = false;

	/**
	 *
	 * @return
	 * @hide
	 */
	@Override
	public String mPoscheckConfig() {
		_checkState = _preferences.getBoolean("checkState", false);
		_modifyState = _preferences.getBoolean("modifyState", false);
		// The cached reply is returned only after a successful check with no successful modify
		// since. Example: the first call queries "0903", the second returns the cache, and a
		// successful mPosmodifyConfig forces the next call to query again.
		if (!_modifyState && _checkState) {
			return _preferences.getString("plainState", "");
		} else {
			String value = getDataWithCipherCode("0903");
			// The flags are committed only when the query succeeds, so a failed query is asked
			// again on the next call.
			if (value != null) {
				_checkState = true;
				commitPreferences(1);
				commitPreferences(5);
				commitPreferences(value);
				return value;
			}
		}

		return "";
	}

	private void commitPreferences(String value) {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString("plainState", value);
		editor.commit();
	}

	/**
	 * Tag 1 marks a check done, 4 marks a modify, 5 clears the modify mark. Any other tag commits
	 * without changing anything.
	 */
	private void commitPreferences(int tag) {
		SharedPreferences.Editor editor = _preferences.edit();
		switch (tag) {
			case 1:
				editor.putBoolean("checkState", true);
				break;
			case 4:
				editor.putBoolean("modifyState", true);
				break;
			case 5:
				editor.putBoolean("modifyState", false);
				break;
		}
		editor.commit();
	}

	@Override
	public void printCipherCode(PrnStrData laterData) {
		// Data is dropped silently unless printQueueStart has a queue running.
		if (printerQueue != null && printerQueue.isRunning()) {
			printerQueue.send(laterData);
		}
	}

	/**
	 * 停止打印
	 */
	public void printQueueStop() {
		// close also calls this, so closing the connection ends the queue and clears
		// isOpenPrintQueue.
		try {
			if (printerQueue != null) {
				printerQueue.stop();
				printerQueue = null;
				isOpenPrintQueue = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动打印
	 */
	public void printQueueStart() {
		// Does nothing while a queue is running. Otherwise it builds a new queue bound to this
		// handler and settings.
		if (printerQueue != null && printerQueue.isRunning()) {
			return;
		}
		// 启动打印
		printerQueue = new PrinterQueue(this, settings);
		printerQueue.start();
		isOpenPrintQueue = true;
	}

	/** The printer queue. */
	private PrinterQueue printerQueue;
    /**
     * Controls whether an image-done reply in onParseData also clears the Settings printing flag.
     */
    private boolean isOpenPrintQueue = false;
}
