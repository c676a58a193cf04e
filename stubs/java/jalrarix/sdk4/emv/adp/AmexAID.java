// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package jalrarix.sdk4.emv.adp;

public class AmexAID extends standin.KernelRecord {
    public void setAid(String value) {
        values.put("Aid", String.valueOf(value));
    }

    public void setAppVersionNum(String value) {
        values.put("AppVersionNum", String.valueOf(value));
    }

    public void setCvmReqLimit(long value) {
        values.put("CvmReqLimit", String.valueOf(value));
    }

    public void setFloorLimit(long value) {
        values.put("FloorLimit", String.valueOf(value));
    }

    public void setIACDefault(String value) {
        values.put("IACDefault", String.valueOf(value));
    }

    public void setIACDenial(String value) {
        values.put("IACDenial", String.valueOf(value));
    }

    public void setIACOnline(String value) {
        values.put("IACOnline", String.valueOf(value));
    }

    public void setMerCateCode(String value) {
        values.put("MerCateCode", String.valueOf(value));
    }

    public void setMerchName(String value) {
        values.put("MerchName", String.valueOf(value));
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

    public void setTermTransQuali(String value) {
        values.put("TermTransQuali", String.valueOf(value));
    }

    public void setTransLimit(long value) {
        values.put("TransLimit", String.valueOf(value));
    }

    public void setTransType(String value) {
        values.put("TransType", String.valueOf(value));
    }
}
