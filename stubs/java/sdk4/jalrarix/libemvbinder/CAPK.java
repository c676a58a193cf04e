// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package sdk4.jalrarix.libemvbinder;

import android.content.Context;
import android.os.RemoteException;

/**
 * Each setter stores its argument as text under the setter's own name in the inherited values map.
 */
public class CAPK extends standin.KernelRecord {
    public CAPK(Context context) {
    }

    public void setArithInd(String value) throws RemoteException {
        values.put("ArithInd", String.valueOf(value));
    }

    public void setCheckSum(String value) throws RemoteException {
        values.put("CheckSum", String.valueOf(value));
    }

    public void setExpDate(String value) throws RemoteException {
        values.put("ExpDate", String.valueOf(value));
    }

    public void setExponent(String value) throws RemoteException {
        values.put("Exponent", String.valueOf(value));
    }

    public void setHashInd(String value) throws RemoteException {
        values.put("HashInd", String.valueOf(value));
    }

    public void setKeyID(String value) throws RemoteException {
        values.put("KeyID", String.valueOf(value));
    }

    public void setModul(String value) throws RemoteException {
        values.put("Modul", String.valueOf(value));
    }

    public void setRID(String value) throws RemoteException {
        values.put("RID", String.valueOf(value));
    }
}
