// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package sdk4.jalrarix.libemvbinder;

public class PayPassTermConfig extends standin.KernelRecord {
}
