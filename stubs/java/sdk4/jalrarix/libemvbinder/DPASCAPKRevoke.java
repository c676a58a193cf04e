// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package sdk4.jalrarix.libemvbinder;

public class DPASCAPKRevoke extends standin.KernelRecord {
}
