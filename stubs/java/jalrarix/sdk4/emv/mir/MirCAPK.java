// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.mir;

public class MirCAPK extends standin.KernelRecord {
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
}
