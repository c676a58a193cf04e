// Stand-in for the terminal service's callback interface: the service calls emvCoreCallback with a
// command, its input, and an output buffer whose used length the listener writes into the int[].
package jalrarix.sdk4.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICallbackListener extends IInterface {
    int emvCoreCallback(int command, byte[] inData, byte[] outData, int[] outLength) throws RemoteException;

    abstract class Stub extends Binder implements ICallbackListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
