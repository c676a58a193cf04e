// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class PureAID extends standin.KernelRecord {
    public void setATOL(String value) {
        values.put("ATOL", String.valueOf(value));
    }

    public void setAid(String value) {
        values.put("Aid", String.valueOf(value));
    }

    public void setCTLSAppCapa(String value) {
        values.put("CTLSAppCapa", String.valueOf(value));
    }

    public void setCvmReqLimit(long value) {
        values.put("CvmReqLimit", String.valueOf(value));
    }

    public void setFloorLimit(long value) {
        values.put("FloorLimit", String.valueOf(value));
    }

    public void setMTOL(String value) {
        values.put("MTOL", String.valueOf(value));
    }

    public void setStatusCheckSupportFlg(byte value) {
        values.put("StatusCheckSupportFlg", String.valueOf(value));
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

    public void setTerFloorLimit(long value) {
        values.put("TerFloorLimit", String.valueOf(value));
    }

    public void setTermTransQuali(String value) {
        values.put("TermTransQuali", String.valueOf(value));
    }

    public void setTransLimit(long value) {
        values.put("TransLimit", String.valueOf(value));
    }

    public void setTransType(String value) {
        values.put("TransType", String.valueOf(value));
    }

    public void setZeroAmountAllowedFlg(byte value) {
        values.put("ZeroAmountAllowedFlg", String.valueOf(value));
    }
}
