// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.rupay;

public class RuPayException extends standin.KernelRecord {
}
