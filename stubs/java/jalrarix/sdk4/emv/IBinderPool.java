// Stand-in for one binder interface of the terminal EMV service; EmvBinder obtains it from a bound
// service, which does not exist here (the EMV stand-in, EmvCore, works in process).
package jalrarix.sdk4.emv;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {

    IBinder queryBinder(int binderCode) throws RemoteException;

    abstract class Stub {
        public static IBinderPool asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (IBinderPool) binder.queryLocalInterface("jalrarix.sdk4.emv.IBinderPool");
        }
    }
}
