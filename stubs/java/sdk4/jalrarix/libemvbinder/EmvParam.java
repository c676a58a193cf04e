// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package sdk4.jalrarix.libemvbinder;

import android.content.Context;
import android.os.RemoteException;

public class EmvParam extends standin.KernelRecord {
    /**
     * The Context is ignored and no kernel connection is made: every setter below only records its
     * value as text under its name for toByteArray, so the RemoteException they declare is never
     * thrown here.
     */
    public EmvParam(Context context) {
    }

    public void setForceOnline(int value) throws RemoteException {
        values.put("ForceOnline", String.valueOf(value));
    }

    public void setGetDataPIN(int value) throws RemoteException {
        values.put("GetDataPIN", String.valueOf(value));
    }

    public void setSupportDefaultDDOL(int value) throws RemoteException {
        values.put("SupportDefaultDDOL", String.valueOf(value));
    }

    public void setSupportDefaultTDOL(int value) throws RemoteException {
        values.put("SupportDefaultTDOL", String.valueOf(value));
    }

    public void setTermCapab(int value) throws RemoteException {
        values.put("TermCapab", String.valueOf(value));
    }

    public void setTerminalType(int value) throws RemoteException {
        values.put("TerminalType", String.valueOf(value));
    }

    public void setCountryCode(String value) throws RemoteException {
        values.put("CountryCode", String.valueOf(value));
    }

    public void setDRLSupportFlag(String value) throws RemoteException {
        values.put("DRLSupportFlag", String.valueOf(value));
    }

    public void setExTermCapab(String value) throws RemoteException {
        values.put("ExTermCapab", String.valueOf(value));
    }

    public void setMerchCateCode(String value) throws RemoteException {
        values.put("MerchCateCode", String.valueOf(value));
    }

    public void setMerchId(String value) throws RemoteException {
        values.put("MerchId", String.valueOf(value));
    }

    public void setMerchName(String value) throws RemoteException {
        values.put("MerchName", String.valueOf(value));
    }

    public void setReferCurrCode(String value) throws RemoteException {
        values.put("ReferCurrCode", String.valueOf(value));
    }

    public void setReferCurrExp(String value) throws RemoteException {
        values.put("ReferCurrExp", String.valueOf(value));
    }

    public void setSupportPSESel(int value) throws RemoteException {
        values.put("SupportPSESel", String.valueOf(value));
    }

    public void setTermId(String value) throws RemoteException {
        values.put("TermId", String.valueOf(value));
    }

    public void setTermTransQuali(String value) throws RemoteException {
        values.put("TermTransQuali", String.valueOf(value));
    }

    public void setTransCurrCode(String value) throws RemoteException {
        values.put("TransCurrCode", String.valueOf(value));
    }

    public void setTransCurrExp(String value) throws RemoteException {
        values.put("TransCurrExp", String.valueOf(value));
    }

    public void setTransType(int value) throws RemoteException {
        values.put("TransType", String.valueOf(value));
    }

    public void setTransType9C(String value) throws RemoteException {
        values.put("TransType9C", String.valueOf(value));
    }

    public void setUcDataCaptureFlag(int value) throws RemoteException {
        values.put("UcDataCaptureFlag", String.valueOf(value));
    }

    public String getTransType9C() {
        return values.get("TransType9C");
    }

    public String print() {
        return values.toString();
    }
}
