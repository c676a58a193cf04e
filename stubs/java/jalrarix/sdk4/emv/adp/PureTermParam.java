// Stand-in record of the terminal EMV kernel service: the values set are kept by name, and
// toByteArray hands them to the EmvCore stand-in as "name=value" lines.
package jalrarix.sdk4.emv.adp;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PureTermParam {
    private final Map<String, String> values = new LinkedHashMap<>();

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
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b));
        }
        values.put("PropKernelConfig", hex.toString());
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

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
