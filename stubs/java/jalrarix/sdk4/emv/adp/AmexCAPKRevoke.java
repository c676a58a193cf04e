// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class AmexCAPKRevoke extends standin.KernelRecord {
}
