// Base of the EMV kernel service's stand-in records: the values set are kept by name, and toByteArray
// hands them to the EmvCore stand-in as "name=value" lines.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class KernelRecord {
    protected final Map<String, String> values = new LinkedHashMap<>();

    protected void putHex(String name, byte[] value) {
        values.put(name, jalrarix.sdk4.libbasebinder.HEX.bytesToHex(value));
    }

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
