// Stand-in for the VFI scan callback: only its binder form, which IScanner passes.
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ScannerListener extends IInterface {
    abstract class Stub extends Binder implements ScannerListener {
        public static ScannerListener asInterface(IBinder binder) {
            return binder instanceof ScannerListener ? (ScannerListener) binder : null;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
