// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package sdk4.jalrarix.libemvbinder;

import android.content.Context;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;

import java.util.Map;

/**
 * Each setter stores its argument as text under the setter's own name in the inherited values map,
 * and the byte-array setters go through the inherited putHex instead. print returns that map's
 * toString. toMCByteArray writes only the entries whose keys start with PPass or RdClss, as UTF-8
 * name=value lines each ending in a newline. That is the form EmvCore.parseRecord reads back, for
 * instance as the second record handed to addAID_MC.
 */
public class EmvAppList extends standin.KernelRecord {
    public EmvAppList(Context context) {
    }

    public void setAID(String value) throws RemoteException {
        values.put("AID", String.valueOf(value));
    }

    public void setAcquierId(String value) throws RemoteException {
        values.put("AcquierId", String.valueOf(value));
    }

    public void setAppName(String value) throws RemoteException {
        values.put("AppName", String.valueOf(value));
    }

    public void setCL_CVMLimit(long value) throws RemoteException {
        values.put("CL_CVMLimit", String.valueOf(value));
    }

    public void setCL_FloorLimit(long value) throws RemoteException {
        values.put("CL_FloorLimit", String.valueOf(value));
    }

    public void setCL_TransLimit(long value) throws RemoteException {
        values.put("CL_TransLimit", String.valueOf(value));
    }

    public void setCL_bAmount0Check(String value) throws RemoteException {
        values.put("CL_bAmount0Check", String.valueOf(value));
    }

    public void setCL_bAmount0Option(String value) throws RemoteException {
        values.put("CL_bAmount0Option", String.valueOf(value));
    }

    public void setCL_bCVMLimitCheck(String value) throws RemoteException {
        values.put("CL_bCVMLimitCheck", String.valueOf(value));
    }

    public void setCL_bFloorLimitCheck(String value) throws RemoteException {
        values.put("CL_bFloorLimitCheck", String.valueOf(value));
    }

    public void setCL_bStatusCheck(int value) throws RemoteException {
        values.put("CL_bStatusCheck", String.valueOf(value));
    }

    public void setCL_bTransLimitCheck(String value) throws RemoteException {
        values.put("CL_bTransLimitCheck", String.valueOf(value));
    }

    public void setCountryCode(String value) throws RemoteException {
        values.put("CountryCode", String.valueOf(value));
    }

    public void setDDOL(String value) throws RemoteException {
        values.put("DDOL", String.valueOf(value));
    }

    public void setExTermCapab(String value) throws RemoteException {
        values.put("ExTermCapab", String.valueOf(value));
    }

    public void setFloorLimit(long value) throws RemoteException {
        values.put("FloorLimit", String.valueOf(value));
    }

    public void setFloorLimitCheck(int value) throws RemoteException {
        values.put("FloorLimitCheck", String.valueOf(value));
    }

    public void setGetDataPIN(String value) throws RemoteException {
        values.put("GetDataPIN", String.valueOf(value));
    }

    public void setMaxTargetPer(int value) throws RemoteException {
        values.put("MaxTargetPer", String.valueOf(value));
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

    public void setPPassRdCVMLmtFlg(String value) throws RemoteException {
        values.put("PPassRdCVMLmtFlg", String.valueOf(value));
    }

    public void setPPassRdClssFLmtFlg(String value) throws RemoteException {
        values.put("PPassRdClssFLmtFlg", String.valueOf(value));
    }

    public void setPPassRdClssTxnLmtFlg(String value) throws RemoteException {
        values.put("PPassRdClssTxnLmtFlg", String.valueOf(value));
    }

    public void setPPassRdClssTxnLmtNoONdeviceFlg(String value) throws RemoteException {
        values.put("PPassRdClssTxnLmtNoONdeviceFlg", String.valueOf(value));
    }

    public void setPPassRdClssTxnLmtONdeviceFlg(String value) throws RemoteException {
        values.put("PPassRdClssTxnLmtONdeviceFlg", String.valueOf(value));
    }

    public void setPPassTACDefault(String value) throws RemoteException {
        values.put("PPassTACDefault", String.valueOf(value));
    }

    public void setPPassTACDenial(String value) throws RemoteException {
        values.put("PPassTACDenial", String.valueOf(value));
    }

    public void setPPassTACOnline(String value) throws RemoteException {
        values.put("PPassTACOnline", String.valueOf(value));
    }

    public void setPPassTermFLmtFlg(String value) throws RemoteException {
        values.put("PPassTermFLmtFlg", String.valueOf(value));
    }

    public void setRandTransSel(int value) throws RemoteException {
        values.put("RandTransSel", String.valueOf(value));
    }

    public void setRdClssTxnLmtNoONdevice(long value) throws RemoteException {
        values.put("RdClssTxnLmtNoONdevice", String.valueOf(value));
    }

    public void setRdClssTxnLmtONdevice(long value) throws RemoteException {
        values.put("RdClssTxnLmtONdevice", String.valueOf(value));
    }

    public void setReferCurrCode(String value) throws RemoteException {
        values.put("ReferCurrCode", String.valueOf(value));
    }

    public void setReferCurrExp(String value) throws RemoteException {
        values.put("ReferCurrExp", String.valueOf(value));
    }

    public void setRiskManData(String value) throws RemoteException {
        values.put("RiskManData", String.valueOf(value));
    }

    public void setSelFlag(String value) throws RemoteException {
        values.put("SelFlag", String.valueOf(value));
    }

    public void setSupportDefaultDDOL(String value) throws RemoteException {
        values.put("SupportDefaultDDOL", String.valueOf(value));
    }

    public void setSupportDefaultTDOL(String value) throws RemoteException {
        values.put("SupportDefaultTDOL", String.valueOf(value));
    }

    public void setTACDefault(String value) throws RemoteException {
        values.put("TACDefault", String.valueOf(value));
    }

    public void setTACDenial(String value) throws RemoteException {
        values.put("TACDenial", String.valueOf(value));
    }

    public void setTACOnline(String value) throws RemoteException {
        values.put("TACOnline", String.valueOf(value));
    }

    public void setTDOL(String value) throws RemoteException {
        values.put("TDOL", String.valueOf(value));
    }

    public void setTargetPer(int value) throws RemoteException {
        values.put("TargetPer", String.valueOf(value));
    }

    public void setTermId(String value) throws RemoteException {
        values.put("TermId", String.valueOf(value));
    }

    public void setTermTransQuali(String value) throws RemoteException {
        values.put("TermTransQuali", String.valueOf(value));
    }

    public void setThreshold(long value) throws RemoteException {
        values.put("Threshold", String.valueOf(value));
    }

    public void setTransCateCode(String value) throws RemoteException {
        values.put("TransCateCode", String.valueOf(value));
    }

    public void setTransCurrCode(String value) throws RemoteException {
        values.put("TransCurrCode", String.valueOf(value));
    }

    public void setTransCurrExp(String value) throws RemoteException {
        values.put("TransCurrExp", String.valueOf(value));
    }

    public void setTransType(String value) throws RemoteException {
        values.put("TransType", String.valueOf(value));
    }

    public void setUDOL(byte[] value) throws RemoteException {
        putHex("UDOL", value);
    }

    public void setUDOLLen(byte[] value) throws RemoteException {
        putHex("UDOLLen", value);
    }

    public void setUcDataCaptureFlag(String value) throws RemoteException {
        values.put("UcDataCaptureFlag", String.valueOf(value));
    }

    public void setVelocityCheck(int value) throws RemoteException {
        values.put("VelocityCheck", String.valueOf(value));
    }

    public void setVersion(String value) throws RemoteException {
        values.put("Version", String.valueOf(value));
    }

    public void setMagAvn(byte[] value) throws RemoteException {
        putHex("MagAvn", value);
    }

    public void setSecurityCap(byte[] value) throws RemoteException {
        putHex("SecurityCap", value);
    }

    public void setTermCapab(int value) throws RemoteException {
        values.put("TermCapab", String.valueOf(value));
    }

    public void setTermInfoEnableFlag(int value) throws RemoteException {
        values.put("TermInfoEnableFlag", String.valueOf(value));
    }

    public void setTerminalType(int value) throws RemoteException {
        values.put("TerminalType", String.valueOf(value));
    }

    public void setUcCVMCap(byte[] value) throws RemoteException {
        putHex("UcCVMCap", value);
    }

    public void setUcCVMCapNoCVM(byte[] value) throws RemoteException {
        putHex("UcCVMCapNoCVM", value);
    }

    public void setUcCardDataInputCap(byte[] value) throws RemoteException {
        putHex("UcCardDataInputCap", value);
    }

    public void setUcKernelConfig(byte[] value) throws RemoteException {
        putHex("UcKernelConfig", value);
    }

    public void setUcMagStrCVMCapNoCVM(byte[] value) throws RemoteException {
        putHex("UcMagStrCVMCapNoCVM", value);
    }

    public void setUcMagStrCVMCapWithCVM(byte[] value) throws RemoteException {
        putHex("UcMagStrCVMCapWithCVM", value);
    }

    public String print() {
        return values.toString();
    }

    public byte[] toMCByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().startsWith("PPass") || entry.getKey().startsWith("RdClss")) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
            }
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
