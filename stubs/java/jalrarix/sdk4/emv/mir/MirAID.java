// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.mir;

public class MirAID extends standin.KernelRecord {
    public void setAid(String value) {
        values.put("Aid", String.valueOf(value));
    }

    public void setAppVersion(String value) {
        values.put("AppVersion", String.valueOf(value));
    }

    public void setClLimitCdcvm(long value) {
        values.put("ClLimitCdcvm", String.valueOf(value));
    }

    public void setClLimitNonCdcvm(long value) {
        values.put("ClLimitNonCdcvm", String.valueOf(value));
    }

    public void setCountryCode(String value) {
        values.put("CountryCode", String.valueOf(value));
    }

    public void setDataExchangeList(byte value) {
        values.put("DataExchangeList", String.valueOf(value));
    }

    public void setFloorLimit(long value) {
        values.put("FloorLimit", String.valueOf(value));
    }

    public void setMerCateCode(String value) {
        values.put("MerCateCode", String.valueOf(value));
    }

    public void setNoCvmLimit(long value) {
        values.put("NoCvmLimit", String.valueOf(value));
    }

    public void setTacDefault(String value) {
        values.put("TacDefault", String.valueOf(value));
    }

    public void setTacDenial(String value) {
        values.put("TacDenial", String.valueOf(value));
    }

    public void setTacOnline(String value) {
        values.put("TacOnline", String.valueOf(value));
    }

    public void setTerminalTpmCpb(String value) {
        values.put("TerminalTpmCpb", String.valueOf(value));
    }

    public void setTransRecoveryLimit(byte value) {
        values.put("TransRecoveryLimit", String.valueOf(value));
    }

    public void setTransType(String value) {
        values.put("TransType", String.valueOf(value));
    }

    public void setTerminalType(byte value) {
        values.put("TerminalType", String.valueOf(value));
    }
}
