// Stand-in record of the terminal EMV kernel service: the values set are kept by name, and
// toByteArray hands them to the EmvCore stand-in as "name=value" lines.
package jalrarix.sdk4.emv.adp;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DPASTermParam {
    private final Map<String, String> values = new LinkedHashMap<>();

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

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
