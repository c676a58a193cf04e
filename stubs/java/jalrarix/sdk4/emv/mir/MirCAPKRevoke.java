// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.mir;

public class MirCAPKRevoke extends standin.KernelRecord {
    public String getCertSerial() {
        return values.get("CertSerial");
    }

    public String getRid() {
        return values.get("Rid");
    }
}
