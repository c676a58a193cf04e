/*
 * Defines a Binder interface for starting and stopping a scan in a remote service, with both a
 * receiving side and a sending side. A caller turns an IBinder into an IScanner through
 * Stub.asInterface. In the same process it gets the local Stub object back; across processes it
 * gets a Proxy that writes each call into a Parcel and sends it under a numeric transaction code.
 * Stub.onTransact reads the Parcel in the same order and calls the abstract methods. One static
 * fallback implementation, set once through setDefaultImpl, receives calls that a transaction
 * reports as unhandled.
 */
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanner extends IInterface
{

    /**
     * The Bundle may be null and is sent as a zero flag; the listener travels as a binder so the
     * service can call back into the caller, and it may also be null.
     */
    public abstract void startScan(Bundle bundle, long l, ScannerListener scannerlistener)
        throws RemoteException;

    public abstract void stopScan()
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IScanner
    {

        /**
         * Returns null for a null binder. A Stub in the same process is returned directly with no
         * marshalling; any other binder is wrapped in a new Proxy on each call.
         */
        public static IScanner asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.galvoro.smartpos.deviceservice.aidl.IScanner");
            if(iinterface != null && (iinterface instanceof IScanner))
                return (IScanner)iinterface;
            else
                return new Proxy(ibinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Codes 1 and 2 match the TRANSACTION constants; any other code falls through to Binder's
         * own handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            // Replies with the descriptor string and does not check an interface token first.
            case 1598968902: 
                parcel1.writeString("com.galvoro.smartpos.deviceservice.aidl.IScanner");
                return true;

            case 1: 
                // Rejects data whose leading token differs from the descriptor, which pairs with
                // writeInterfaceToken in the proxy.
                parcel.enforceInterface("com.galvoro.smartpos.deviceservice.aidl.IScanner");
                Bundle bundle;
                // A nonzero int means a Bundle follows and zero means null, mirroring how
                // Proxy.startScan writes it.
                if(parcel.readInt() != 0)
                    bundle = (Bundle)Bundle.CREATOR.createFromParcel(parcel);
                else
                    bundle = null;
                // Arguments are read left to right: the long, then the strong binder. This must
                // match the proxy's write order or the values shift; the binder becomes a local
                // listener or a listener proxy.
                startScan(bundle, parcel.readLong(), com.galvoro.smartpos.deviceservice.aidl.ScannerListener.Stub.asInterface(parcel.readStrongBinder()));
                // Marks the reply as successful so the proxy's readException returns normally.
                parcel1.writeNoException();
                return true;

            case 2:
                parcel.enforceInterface("com.galvoro.smartpos.deviceservice.aidl.IScanner");
                stopScan();
                parcel1.writeNoException();
                return true;
            }
        }

        /**
         * The first non-null implementation wins; a null argument or any later call returns false
         * and leaves the stored one in place.
         */
        public static boolean setDefaultImpl(IScanner iscanner)
        {
            if(Proxy.sDefaultImpl == null && iscanner != null)
            {
                Proxy.sDefaultImpl = iscanner;
                return true;
            } else
            {
                return false;
            }
        }

        public static IScanner getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        /**
         * The proxy writes these codes and onTransact reads them, so both sides must change
         * together.
         */
        static final int TRANSACTION_startScan = 1;
        static final int TRANSACTION_stopScan = 2;
        private static final String DESCRIPTOR = "com.galvoro.smartpos.deviceservice.aidl.IScanner";

        // 内部类，代理类
        private static class Proxy implements IScanner
        {

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.galvoro.smartpos.deviceservice.aidl.IScanner";
            }

            /**
             * Writes the token, the bundle flag and bundle, the long and the listener binder, then
             * makes a blocking transaction with flags 0. When the transaction returns false and a
             * default implementation is set, the call runs on that implementation and the reply is
             * not read.
             */
            public void startScan(Bundle bundle, long l, ScannerListener scannerlistener)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                IBinder iBinder;
                try
                {
                    parcel.writeInterfaceToken("com.galvoro.smartpos.deviceservice.aidl.IScanner");
                    if(bundle != null)
                    {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    parcel.writeLong(l);
                    // With no listener a null binder is written, which the receiving Stub turns
                    // back into a null listener.
                    iBinder = null;
                    if(scannerlistener != null)
                        iBinder = scannerlistener.asBinder();
                    parcel.writeStrongBinder(iBinder);
                    if(!mRemote.transact(1, parcel, parcel1, 0) && IScanner.Stub.getDefaultImpl() != null)
                    {
                        IScanner.Stub.getDefaultImpl().startScan(bundle, l, scannerlistener);
                        return;
                    }
                    // Rethrows an exception that the service side wrote into the reply.
                    parcel1.readException();
                }
                finally
                {
                    // Both parcels are recycled on every exit, including the early return to the
                    // default implementation and any exception.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Sends only the interface token under code 2 and uses the same fallback and exception
             * handling as startScan.
             */
            public void stopScan()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken("com.galvoro.smartpos.deviceservice.aidl.IScanner");
                    if(!mRemote.transact(2, parcel, parcel1, 0) && IScanner.Stub.getDefaultImpl() != null)
                    {
                        IScanner.Stub.getDefaultImpl().stopScan();
                        return;
                    }
                    parcel1.readException();
                }
                finally
                {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            private IBinder mRemote;
            /**
             * Shared by every proxy of this interface and written only through
             * Stub.setDefaultImpl.
             */
            public static IScanner sDefaultImpl;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }


        /**
         * Registers this object under the descriptor so queryLocalInterface in asInterface finds
         * it within the process.
         */
        public Stub()
        {
            attachInterface(this, "com.galvoro.smartpos.deviceservice.aidl.IScanner");
        }
    }


    // 内部类
    public static class Default
        implements IScanner
    {

        /**
         * Both calls do nothing. asBinder returns null, so this object has no binder to send
         * across processes.
         */
        public void startScan(Bundle bundle, long l, ScannerListener scannerlistener)
            throws RemoteException
        {
        }

        public void stopScan()
            throws RemoteException
        {
        }

        public IBinder asBinder()
        {
            return null;
        }

        public Default()
        {
        }
    }

}
