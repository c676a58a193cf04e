// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.rupay;

public class RuPayAID extends standin.KernelRecord {
    public void setAcquirerID(String value) {
        values.put("AcquirerID", String.valueOf(value));
    }

    public void setAddTermCap(String value) {
        values.put("AddTermCap", String.valueOf(value));
    }

    public void setAid(String value) {
        values.put("Aid", String.valueOf(value));
    }

    public void setAppVersion(String value) {
        values.put("AppVersion", String.valueOf(value));
    }

    public void setClCVMLimit(long value) {
        values.put("ClCVMLimit", String.valueOf(value));
    }

    public void setClEMVFloorLimit(long value) {
        values.put("ClEMVFloorLimit", String.valueOf(value));
    }

    public void setClTransLimit(long value) {
        values.put("ClTransLimit", String.valueOf(value));
    }

    public void setCountryCode(String value) {
        values.put("CountryCode", String.valueOf(value));
    }

    public void setIfdSerialNumber(String value) {
        values.put("IfdSerialNumber", String.valueOf(value));
    }

    public void setMerchantCode(String value) {
        values.put("MerchantCode", String.valueOf(value));
    }

    public void setMerchantName(String value) {
        values.put("MerchantName", String.valueOf(value));
    }

    public void setPosEntryMode(String value) {
        values.put("PosEntryMode", String.valueOf(value));
    }

    public void setTacDecline(String value) {
        values.put("TacDecline", String.valueOf(value));
    }

    public void setTacDefault(String value) {
        values.put("TacDefault", String.valueOf(value));
    }

    public void setTacOnline(String value) {
        values.put("TacOnline", String.valueOf(value));
    }

    public void setTermCap(String value) {
        values.put("TermCap", String.valueOf(value));
    }

    public void setTerminalType(String value) {
        values.put("TerminalType", String.valueOf(value));
    }

    public void setThresholdValue(long value) {
        values.put("ThresholdValue", String.valueOf(value));
    }

    public void setTransType(String value) {
        values.put("TransType", String.valueOf(value));
    }

    public void setMaxTargetPercentage(byte value) {
        values.put("MaxTargetPercentage", String.valueOf(value));
    }

    public void setTargetPercentage(byte value) {
        values.put("TargetPercentage", String.valueOf(value));
    }
}
