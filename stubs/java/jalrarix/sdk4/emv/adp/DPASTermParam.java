// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class DPASTermParam extends standin.KernelRecord {
    public void setCountryCode(String value) {
        values.put("CountryCode", String.valueOf(value));
    }

    public void setCurrencyCode(String value) {
        values.put("CurrencyCode", String.valueOf(value));
    }

    public void setCvmReqLimit(long value) {
        values.put("CvmReqLimit", String.valueOf(value));
    }

    public void setFloorLimit(long value) {
        values.put("FloorLimit", String.valueOf(value));
    }

    public void setTerFloorLimit(long value) {
        values.put("TerFloorLimit", String.valueOf(value));
    }

    public void setTerminalCapa(String value) {
        values.put("TerminalCapa", String.valueOf(value));
    }

    public void setTerminalVersionNum(String value) {
        values.put("TerminalVersionNum", String.valueOf(value));
    }

    public void setTransLimit(long value) {
        values.put("TransLimit", String.valueOf(value));
    }

    public void setTtq(String value) {
        values.put("Ttq", String.valueOf(value));
    }

    public void setExtendedSelection(byte value) {
        values.put("ExtendedSelection", String.valueOf(value));
    }

    public void setKernelId(byte value) {
        values.put("KernelId", String.valueOf(value));
    }

    public void setOnlineRequestsCounter(byte value) {
        values.put("OnlineRequestsCounter", String.valueOf(value));
    }

    public void setStatusCheckSupportFlag(byte value) {
        values.put("StatusCheckSupportFlag", String.valueOf(value));
    }

    public void setTerminalType(byte value) {
        values.put("TerminalType", String.valueOf(value));
    }

    public void setTimeOutValue(byte value) {
        values.put("TimeOutValue", String.valueOf(value));
    }

    public void setZeroAmountAllowedFlag(byte value) {
        values.put("ZeroAmountAllowedFlag", String.valueOf(value));
    }
}
