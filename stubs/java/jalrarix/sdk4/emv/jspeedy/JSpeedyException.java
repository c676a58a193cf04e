// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.jspeedy;

public class JSpeedyException extends standin.KernelRecord {
    public void setPAN(String value) {
        values.put("PAN", String.valueOf(value));
    }

    public void setPANIndex(byte value) {
        values.put("PANIndex", String.valueOf(value));
    }
}
