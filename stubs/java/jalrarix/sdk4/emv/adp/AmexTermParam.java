// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class AmexTermParam extends standin.KernelRecord {
    public void setCountryCode(String value) {
        values.put("CountryCode", String.valueOf(value));
    }

    public void setCvmReqLimitDefault(long value) {
        values.put("CvmReqLimitDefault", String.valueOf(value));
    }

    public void setEnhCLCapa(byte[] value) {
        putHex("EnhCLCapa", value);
    }

    public void setExTermCapab(String value) {
        values.put("ExTermCapab", String.valueOf(value));
    }

    public void setFloorLimitDefault(long value) {
        values.put("FloorLimitDefault", String.valueOf(value));
    }

    public void setKernel4ReaderCapa(byte value) {
        values.put("Kernel4ReaderCapa", String.valueOf(value));
    }

    public void setKernelId(byte value) {
        values.put("KernelId", String.valueOf(value));
    }

    public void setPropKernelConfig(byte[] value) {
        putHex("PropKernelConfig", value);
    }

    public void setTerFloorLimit(long value) {
        values.put("TerFloorLimit", String.valueOf(value));
    }

    public void setTermCapab(Integer value) {
        values.put("TermCapab", String.valueOf(value));
    }

    public void setTerminalType(int value) {
        values.put("TerminalType", String.valueOf(value));
    }

    public void setTransLimitDefault(long value) {
        values.put("TransLimitDefault", String.valueOf(value));
    }
}
