// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class DPASAID extends standin.KernelRecord {
    public void setAid(String value) {
        values.put("Aid", String.valueOf(value));
    }

    public void setTACDefault(String value) {
        values.put("TACDefault", String.valueOf(value));
    }

    public void setTACDenial(String value) {
        values.put("TACDenial", String.valueOf(value));
    }

    public void setTACOnline(String value) {
        values.put("TACOnline", String.valueOf(value));
    }

    public void setTransType(String value) {
        values.put("TransType", String.valueOf(value));
    }
}
