/*
 * Implements the OrganicDriver hardware contract on top of a USDK device service reached through
 * Android service binding. The constructor passes an anonymous HalInterface to bindHAL, then calls
 * initializeDriver on HAL. That call binds the service and blocks on the context monitor until
 * onServiceConnected or onServiceDisconnected calls notifyAll. The connected DeviceService lives
 * in a static field shared by all instances, and every hardware method (PSAM and IC slots,
 * contactless RF, MIFARE blocks, magnetic stripe, beeper, LED) reads it, so those methods need a
 * live connection. Asynchronous reader listeners become blocking calls: the caller waits on the
 * reader object until a callback notifies it.
 */
package com.nordador.ingenicolibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.nordador.organicdrv.HalInterface;
import com.nordador.organicdrv.OrganicDriver;
import com.nordador.organicdrv.utilsLib;
import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.icreader.BytesValue;
import com.usdk.apiservice.aidl.icreader.IntValue;
import com.usdk.apiservice.aidl.icreader.OnInsertListener;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.magreader.OnSwipeListener;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.rfreader.OnPassAndActiveListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;

public class IngenicoDriver extends OrganicDriver {

    private final String TAG = "Ingenico Driver";
    private final Context myContext;

    /**
     * Used as both the intent action and the target package when binding, which makes the bind
     * intent explicit as Android requires for bindService.
     */
    private static final String SDK_ACTION = "com.usdk.apiservice";

    /**
     * Static, so one connection is shared by every driver instance. It is set in
     * onServiceConnected and set back to null in onServiceDisconnected. Hardware methods
     * dereference it directly, with no null check.
     */
    private static DeviceService deviceService;

    /**
     * The constructor returns only after initializeDriver has finished its bind attempt; context
     * is both the bind target and the monitor that the connection callbacks notify.
     */
    public IngenicoDriver(Context context) throws Exception{
        super();
        this.myContext = context;

        bindHAL(new HalInterface() {
            final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG, "SDK service connected.");

                    try {
                        // Registers with the service and enables debug logging before the version
                        // is logged. A RemoteException here is rethrown as a RuntimeException from
                        // the connection callback, so the waiting binder is never notified.
                        deviceService = new DeviceService(UDeviceService.Stub.asInterface(service));
                        deviceService.register();
                        deviceService.debugLog(true, true);
                        Log.d(TAG, "SDK deviceService initiated version:" + deviceService.getVersion() + ".");
                    } catch (RemoteException e) {
                        throw new RuntimeException("SDK deviceService initiating failed.", e);
                    }

                    try {
                        // Registers a death recipient so that if the service process dies,
                        // bindSdkDeviceService runs again and restores deviceService.
                        linkToDeath(service);
                    } catch (RemoteException e) {
                        throw new RuntimeException("SDK service link to death error.", e);
                    }
                    // Runs only after deviceService is assigned, so the thread woken in
                    // bindSdkDeviceService sees the new connection.
                    synchronized (context) {
                        context.notifyAll();
                    }
                }

                private void linkToDeath(IBinder service) throws RemoteException {
                    // The recipient calls bindSdkDeviceService, which blocks the recipient's
                    // thread in context.wait until the next connection callback.
                    service.linkToDeath(() -> {
                        Log.d(TAG, "SDK service is dead. Reconnecting...");
                        bindSdkDeviceService();
                    }, 0);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "SDK service disconnected.");
                    deviceService = null;
                    // Also wakes any waiting binder, which then returns with deviceService left
                    // null.
                    synchronized (context) {
                        context.notifyAll();
                    }
                }
            };

            // Reports success or failure only through the log; callers learn whether binding
            // worked by whether deviceService is non-null.
            private void bindSdkDeviceService() {

                Intent intent = new Intent();
        intent.setAction(SDK_ACTION);
        intent.setPackage(SDK_ACTION);
                Log.d(TAG, "binding sdk device service...");
                // The wait below runs only when bindService succeeded. It ends on the first
                // notifyAll on context, with no condition rechecked. An interrupt is only logged
                // and the method carries on.
                boolean bindIntent = myContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                // Locks the same context object that both connection callbacks notify; myContext
                // and context refer to the same instance.
                synchronized (context) {
                    try {
                        if (bindIntent) context.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Interrupted Exception while getting lock"+e.getMessage());
                    }
                }
                if (!bindIntent) {
                    Log.d(TAG, "SDK service binding failed.");
                    return;
                }
                Log.d(TAG, "SDK service binding successfully.");
                return;

            }

            /*
            service init
             */
            @Override
            public void initializeDriver(Context context) {
                // Ignores its context argument and binds through the captured myContext.
                bindSdkDeviceService();
            }

            /*
            device serialNo
             */
            @Override
            public String deviceSN() throws RemoteException {
              return deviceService.getDeviceManager().getDeviceInfo().getSerialNo();
            }

            /*
            sam Exists
             */
            @Override
            public boolean samExists(int slot) throws RemoteException {
                // Slots 0 and 1 report present without asking the hardware. Slot 15 asks the IC
                // CPU reader whether a card is inserted, and any other slot, for example 7, gives
                // false.
                boolean present = false;
                switch (slot){
                    case 0: present = true; break;
                    case 1: present = true;break;
                    case 15: {
                        present = deviceService.getICCpuReader().isCardIn();
                        break;
                    }
                    default:     present = false;
                }
                return present;
            }

            /*
            sam powerOn
             */
            @Override
            public byte[] samPowerOn(int slot) throws RemoteException, InterruptedException{

                // A one-element array so the anonymous listener below can store the ATR; it stays
                // null when no card answers or power-up fails.
                final byte[][] atr = new byte[1][];
                atr[0] = null;

                // Out-parameters that powerUp fills with the ATR bytes and an integer result.
                final BytesValue bytesValue = new BytesValue();
                final IntValue intValue = new IntValue();
                // PSAM reader index is the slot plus one
                int psamSlot = slot+1;
                switch (slot){
                    case 0: {
                        // The module is initialized before every powerUp. For slot 0, PSAM reader
                        // 1 is used.
                        deviceService.getPSamReader(psamSlot).initModule(2, 1);
                        Log.d(TAG, "searchPSamCard: powerUp");
                        deviceService.getPSamReader(psamSlot).powerUp(bytesValue, intValue);
                        // The ATR is copied only when data came back and the integer result is
                        // non-zero; otherwise null is returned.
                        if(bytesValue.getData()!=null && intValue.getData()!=0) {
                            atr[0] = new byte[bytesValue.getData().length];
                            System.arraycopy(bytesValue.getData(), 0, atr[0], 0, bytesValue.getData().length);
                        }
                        break;
                    }
                    case 1: {
                        deviceService.getPSamReader(psamSlot).initModule(2, 1);
                        Log.d(TAG, "searchPSamCard: powerUp");
                        deviceService.getPSamReader(psamSlot).powerUp(bytesValue, intValue);
                        if(bytesValue.getData()!=null && intValue.getData()!=0) {
                            atr[0] = new byte[bytesValue.getData().length];
                            System.arraycopy(bytesValue.getData(), 0, atr[0], 0, bytesValue.getData().length);
                        }
                        break;
                    }
                    // Slot 15 powers up only a card that is already inserted. Any slot other than
                    // 0, 1 or 15 skips the switch and returns null.
                    case 15: {
                        UICCpuReader cpuReader = deviceService.getICCpuReader();
                        if(cpuReader.isCardIn()){
                            // The lock is taken before searchCard, so a listener's notifyAll
                            // cannot run until wait below releases the monitor; the callback is
                            // therefore not missed.
                            synchronized (cpuReader) {
                            cpuReader.searchCard(new OnInsertListener.Stub() {
                                @Override public void onCardInsert() throws RemoteException {
                                    cpuReader.initModule(2, 1);
                                    BytesValue atrValue = new BytesValue();
                                    IntValue cardType = new IntValue();
                                    cpuReader.powerUp(atrValue, cardType);
                                    if(atrValue.getData()!=null && cardType.getData()!=0) {
                                        atr[0] = new byte[atrValue.getData().length];
                                        System.arraycopy(atrValue.getData(), 0, atr[0], 0, atrValue.getData().length);
                                    }
                                    synchronized (cpuReader) {
                                        cpuReader.notifyAll();
                                    }
                                }
                                @Override public void onFail(int i) {
                                synchronized (cpuReader) {
                                    cpuReader.notifyAll();
                                }
                                }
                            });
                                // Waits with no timeout until onCardInsert or onFail notifies. No
                                // condition is rechecked, so a spurious wakeup also ends the wait.
                                cpuReader.wait();
                            }
                        }
                        break;
                    }
                }
                return atr[0];
            }
            /*
            sam powerOff
             */
            @Override
            public void samPowerOff(int slot) throws RemoteException{
                // Slot 15 maps to the IC CPU reader and every other slot to PSAM reader slot+1,
                // the same mapping used by samSendApdu.
                Log.d(TAG, "searchPSamCard: powerDown");
                if (slot == 15) deviceService.getICCpuReader().powerDown();
                else deviceService.getPSamReader(slot+1).powerDown();
            }
            /*
            sam sendApdu
             */
            @Override
            public byte[] samSendApdu(int slot, byte[] data) throws RemoteException {
                // The response is returned as a fresh copy. When the reader gives no data, the two
                // bytes 0xFF 0xFE are returned instead of null.
                BytesValue resp = new BytesValue();

                if (slot == 15) deviceService.getICCpuReader().exchangeApdu(data, resp);
                else deviceService.getPSamReader(slot+1).exchangeApdu(data, resp);
                byte[] response;
                if(resp.getData()!=null) {
                    response = new byte[resp.getData().length];
                    System.arraycopy(resp.getData(), 0, response, 0, resp.getData().length);
                }  else response = new byte[]{(byte)0xFF, (byte)0xFE};
                return response;
            }
            /*
            cardless detect
             */
            private byte[] handleS50S70Card(String cardType) throws RemoteException {
                        // Activates a card of the given type into a 1024-byte buffer and returns
                        // the serial number the reader derives from that buffer; handleProCpuCard
                        // has the same body.
                        URFReader rfReader = deviceService.getRFReader();
                        byte[] atr = new byte[1024];
                        rfReader.activate(cardType,atr);
                        return rfReader.getCardSerialNo(atr);
            }

            private byte[] handleProCpuCard(String cardType) throws RemoteException {
                        URFReader rfReader = deviceService.getRFReader();
                        byte[] atr = new byte[1024];
                        rfReader.activate(cardType,atr);
                        return rfReader.getCardSerialNo(atr);
            }

            @Override
            public byte[] clDetect(int p2, int[] cardType) throws RemoteException, InterruptedException {
                /*
                clDetect parameter p2 is ignored
                 */
                final byte[][] uid = new byte[1][];
                // cardType[0] is set to CARDTYPE_UNKNOWN here and is not changed afterwards in
                // this method.
                uid[0] = null;
                cardType[0] = CARDTYPE_UNKNOWN;
              URFReader mRFReader = deviceService.getRFReader();
              // As in samPowerOn, the monitor is held before the search starts so the listener's
              // notifyAll waits until the caller is inside wait.
              synchronized (mRFReader) {
              mRFReader.searchCardAndActivate(new OnPassAndActiveListener.Stub() {
                  @Override
                  public void onActivate(byte[] atr) throws RemoteException {
                      Log.d("ATR", utilsLib.ByteArrayToHexString(atr, 0, atr.length));
                      // The UID comes from the reader's serial-number lookup on the activation
                      // ATR. onFail leaves it null, so the method returns null when no card is
                      // activated.
                      uid[0] = mRFReader.getCardSerialNo(atr);
                      synchronized (mRFReader) {
                          mRFReader.notifyAll();
                      }
                  }

                  @Override
                  public void onFail(int i) {
                      synchronized (mRFReader) {
                          mRFReader.notifyAll();
                      }
                  }
              });
                mRFReader.wait();
              }

              // Logging only; the result is the same with or without a UID.
              if(uid[0]!=null){
                  Log.d("UID", utilsLib.ByteArrayToHexString(uid[0], 0, uid[0].length));
              }
                return uid[0];

            }
            /*
            cardless sendApdu
             */
            @Override
            public byte[] clSendApdu(byte[] data) throws RemoteException {
                // A one-byte reply is turned into a two-byte status by prefixing 0x90; for
                // example, {0x00} becomes {0x90, 0x00}. Null or longer replies are returned
                // unchanged.
                byte[] myData = deviceService.getRFReader().exchangeApdu(data);
              if(myData!=null && myData.length==1) myData = new byte[]{(byte) 0x90,myData[0]};
                    return myData;
            }

            /*
            disconnect
             */
            @Override
            public void clDisconnect() {
                // No-op; the RF session is left to the reader.
                return;
            }
            /*
            DESfire command
             */
            @Override
            public byte[] desfireSendApdu(byte[] data) throws RemoteException {
                byte[]myData = deviceService.getRFReader().exchangeApdu(data);
                // Same handling as clSendApdu, but with prefix 0x91; for example, a reply {0xAF}
                // becomes {0x91, 0xAF}.
                if(myData!=null && myData.length==1) myData = new byte[]{(byte) 0x91,myData[0]};
                return myData;
            }
            /*
            M1 security
             */
            @Override
            public boolean m1Auth(byte block, byte keyType, byte[] key, byte [] sNo, int[] status) throws RemoteException {
              // keyType 'A' selects key type 1 for authBlock, and any other value selects 2.
              // Authentication succeeds only when authBlock returns 0.
              boolean rc = false;
              URFReader  rfReader = deviceService.getRFReader();
                    if(keyType == 'A')
                        rc = rfReader.authBlock(block, 1, key) == 0;
                    else
                        rc = rfReader.authBlock(block, 2, key) == 0;
                    return rc;
            }
            /*
            M1 read
             */
            @Override
            public boolean m1ReadBlock(byte block, byte[] data, int status[])  throws RemoteException{
                boolean rc = false;
                // data is filled by the reader; true means readBlock returned 0.
                if (deviceService.getRFReader().readBlock(block, data) == 0)
                    rc = true;
                return rc;
            }
            /*
            M1 write
             */
            @Override
            public boolean m1WriteBlock(byte block, byte[] data, int status[])  throws RemoteException{
                boolean rc = false;
                if (deviceService.getRFReader().writeBlock(block, data) == 0)
                    rc = true;
                return rc;
            }
            /*
            M1 increase/decrease value
             */
            @Override
            public boolean m1ValueOps(int type, byte block, int value, int status[])  throws RemoteException{
               // type 0 increments the value block; any other type, for example 1, decrements it.
               // Both succeed only on a return of 0.
               URFReader rfReader = deviceService.getRFReader();
                    if(type==0)  return( rfReader.increaseValue(block, value)==0);
                     else return ( rfReader.decreaseValue(block, value)==0);
            }
            /*
            storage exists
             */
            @Override
            public boolean storageExists() {
                // This and the five storage methods after it return false without touching any
                // hardware.
                return false;
            }

            /*
            storage blockInfo
             */
            @Override
            public boolean storageReadBlockInfo(int type, int[] address, int[] size) {
                return false;
            }

            /*
            storage info
             */
            @Override
            public boolean storageReadInfo(int[] type, int[] sector, int[] size) {
                return false;
            }

            /*
            storage load block
             */
            @Override
            public boolean storageReadBlock(int index, byte[] data) {
                return false;
            }

            /*
            storage save sector
             */
            @Override
            public boolean storageWriteBlock(int index, byte[] data) {
                return false;
            }

            /*
            storage erase sector
             */
            @Override
            public boolean storageEraseBlock(int index) {
                return false;
            }

            /*
            beep
             */
            @Override
            public void Beep() throws RemoteException{
              deviceService.getBeeper().startBeep(200);
            }
            /*
            led
             */
            @Override
            public void Led(byte color, boolean on)throws RemoteException{
                // The same color byte is passed to turnOn or turnOff depending on on.
                if(on) deviceService.getLed().turnOn(color);
                 else deviceService.getLed().turnOff(color);
            }
            /*
            magnetic stripe
             */
            @Override
            public  boolean magStripeRead(int timeout,String[] track1, String[] track2, String[] track3) throws InterruptedException, RemoteException {
                // The timeout arrives in milliseconds and is passed to searchCard in whole seconds
                // by integer division: 30000 gives 30, and 999 gives 0.
                UMagReader mMagReader = deviceService.getMagReader();
                final boolean[] swiped = new boolean[1];
              synchronized (mMagReader) {
              mMagReader.searchCard(timeout/1000, new OnSwipeListener.Stub() {
                  static final String PAN = "PAN";
                  static final String TRACK1 = "TRACK1";
                  static final String TRACK2 = "TRACK2";
                  static final String TRACK3 = "TRACK3";
                  static final String EXPIRED_DATE = "EXPIRED_DATE";
                  static final String SERVICE_CODE = "SERVICE_CODE";

                  @Override
                  public void onSuccess(Bundle result) {
                      // Bundle.getString returns null for a missing key, so a track absent from
                      // the result leaves null in its array.
                      String pan = result.getString(PAN);
                      track1[0] = result.getString(TRACK1);
                      track2[0] = result.getString(TRACK2);
                      track3[0] = result.getString(TRACK3);
                      // Set before notifyAll, so the woken caller reads true.
                      swiped[0] = true;
                      synchronized (mMagReader) {
                          mMagReader.notifyAll();
                      }
                  }

                  @Override
                  public void onError(final int i) {
                      // onError and onTimeout wake the caller without setting swiped, so the
                      // method returns false and the track arrays are left untouched.
                      synchronized (mMagReader) {
                          mMagReader.notifyAll();
                      }
                  }

                  @Override
                  public void onTimeout() {
                      synchronized (mMagReader) {
                          mMagReader.notifyAll();
                      }

                  }
              });
              // Blocks with no timeout of its own until one of the three listener methods
              // notifies; the monitor was taken before searchCard so no notify is lost.
              mMagReader.wait();
            }
                // True only after a successful swipe; the tracks show through the filled track
                // arrays.
                return  swiped[0];
            }

            /*
            specific BCA
             */
            @Override
            public byte[] extendedBCAbalance() {
                // The four byte-array BCA methods here return an empty array, extendedBCAisMyCard
                // and extendedBCAgetConfig return null, and the remaining BCA methods return
                // false.
                return new byte[0];
            }
            @Override
            public byte[] extendedBCAtopup_1(String walletId, String forecourtCode,
                                                String attName, String attData, int oldBalance) {
                return new byte[0];
            }
            @Override
            public byte[] extendedBCAtopup_2(String amount)  {
                return new byte[0];
            }
            @Override
            public  byte[] extendedBCAcardInfo(String application) {
                return new byte[0];
            }
            @Override
            public  byte[] extendedBCAisMyCard() {
                return null;
            }
            @Override
            public  String extendedBCAgetConfig() {
                return null ;
            }
            @Override
            public boolean extendedBCAlibVer(String[] libVer) {
                return false;
            }
            @Override
            public boolean extendedBCAreversal(String trxNo, String[] receipt, int[] receiptSize) {
                return false;
            }
            @Override
            public boolean extendedBCAlastreport(String[] receipt, int[] receiptSize) {
                return false;
            }
            @Override
            public boolean extendedBCAsession_1(String trace, String trxno, String[] info, int[] infoSize) {
                return false;
            }
            @Override
            public boolean extendedBCAsession_2(String pareto, int[] info) {
                return false;
            }
            @Override
            public boolean extendedBCAsetConfig(String pareto, String value) {
                return false;
            }


            /*
            specific
             */
            @Override
            public byte[] extendedIterate(byte[] bytes) {
                // Returns an empty array and does not use its input.
                return new byte[0];
            }
            /*
            service close
             */
            @Override
            public void close() {
                // close unbinds the service.
                myContext.unbindService(connection);
            }
            /*
            special for ISODep
             */
            @Override
            public byte[] isodepSet(Tag mTag) {
                // Returns null and does not use the tag; isodepClear below does nothing.
                return null;
            }
            @Override
            public void isodepClear() {
                return;
            }
        });

    // Runs after bindHAL has installed the interface, and blocks the constructor until the service
    // connects or the bind attempt fails.
    HAL.initializeDriver(context);
    }
}
