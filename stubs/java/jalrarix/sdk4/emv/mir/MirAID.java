// Stand-in record of the terminal EMV kernel service: the values set are kept by name, and
// toByteArray hands them to the EmvCore stand-in as "name=value" lines.
package jalrarix.sdk4.emv.mir;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MirAID {
    private final Map<String, String> values = new LinkedHashMap<>();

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

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
