// Stand-in for one binder interface of the terminal EMV service; EmvBinder obtains it from a bound
// service, which does not exist here (the EMV stand-in, EmvCore, works in process).
package jalrarix.sdk4.emv;

import android.os.IBinder;
import android.os.IInterface;

public interface ICAPKRevokeInterface extends IInterface {

    abstract class Stub {
        public static ICAPKRevokeInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (ICAPKRevokeInterface) binder.queryLocalInterface("jalrarix.sdk4.emv.ICAPKRevokeInterface");
        }
    }
}
