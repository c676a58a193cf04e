// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class PureTermParam extends standin.KernelRecord {
    public void setAcquierId(String value) {
        values.put("AcquierId", String.valueOf(value));
    }

    public void setAuthTrans(byte value) {
        values.put("AuthTrans", String.valueOf(value));
    }

    public void setCountryCode(String value) {
        values.put("CountryCode", String.valueOf(value));
    }

    public void setImplOptions(byte value) {
        values.put("ImplOptions", String.valueOf(value));
    }

    public void setKernelId(byte value) {
        values.put("KernelId", String.valueOf(value));
    }

    public void setMerCateCode(String value) {
        values.put("MerCateCode", String.valueOf(value));
    }

    public void setMerchName(String value) {
        values.put("MerchName", String.valueOf(value));
    }

    public void setPropKernelConfig(byte[] value) {
        putHex("PropKernelConfig", value);
    }

    public void setTermCapab(Integer value) {
        values.put("TermCapab", String.valueOf(value));
    }

    public void setTerminalType(Integer value) {
        values.put("TerminalType", String.valueOf(value));
    }

    public void setTerminalVersionNum(String value) {
        values.put("TerminalVersionNum", String.valueOf(value));
    }
}
