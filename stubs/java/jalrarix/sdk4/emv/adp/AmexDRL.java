// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class AmexDRL extends standin.KernelRecord {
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
}
