// Stand-in record of the terminal EMV kernel service: the values set are kept by name, and
// toByteArray hands them to the EmvCore stand-in as "name=value" lines.
package jalrarix.sdk4.emv.adp;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AmexDRL {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setCvmReqLimiDRL(long value) {
        values.put("CvmReqLimiDRL", String.valueOf(value));
    }

    public void setFloorLimitDRL(long value) {
        values.put("FloorLimitDRL", String.valueOf(value));
    }

    public void setTransLimitDRL(long value) {
        values.put("TransLimitDRL", String.valueOf(value));
    }

    public void setId(byte value) {
        values.put("Id", String.valueOf(value));
    }

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
