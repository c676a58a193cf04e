// Stand-in record of the terminal EMV kernel service: the values set are kept by name, and
// toByteArray hands them to the EmvCore stand-in as "name=value" lines.
package sdk4.jalrarix.libemvbinder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PureCapk {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void setCheckSum(String value) {
        values.put("CheckSum", String.valueOf(value));
    }

    public void setExponent(String value) {
        values.put("Exponent", String.valueOf(value));
    }

    public void setKeyID(String value) {
        values.put("KeyID", String.valueOf(value));
    }

    public void setModul(String value) {
        values.put("Modul", String.valueOf(value));
    }

    public void setModulusLen(int value) {
        values.put("ModulusLen", String.valueOf(value));
    }

    public void setRid(String value) {
        values.put("Rid", String.valueOf(value));
    }

    public byte[] toByteArray() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
