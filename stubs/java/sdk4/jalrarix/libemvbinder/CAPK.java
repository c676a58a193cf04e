// Stand-in record of the terminal EMV kernel service: the values set are kept by name, and
// toByteArray hands them to the EmvCore stand-in as "name=value" lines.
package sdk4.jalrarix.libemvbinder;

import android.content.Context;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CAPK {
    private final Map<String, String> values = new LinkedHashMap<>();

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

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
