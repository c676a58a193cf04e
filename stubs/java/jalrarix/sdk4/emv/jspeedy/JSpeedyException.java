// Stand-in record of the terminal EMV kernel service: the values set are kept by name, and
// toByteArray hands them to the EmvCore stand-in as "name=value" lines.
package jalrarix.sdk4.emv.jspeedy;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSpeedyException {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setPAN(String value) {
        values.put("PAN", String.valueOf(value));
    }

    public void setPANIndex(byte value) {
        values.put("PANIndex", String.valueOf(value));
    }

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
