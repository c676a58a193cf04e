// Stand-in record of the terminal EMV kernel service (values kept by standin.KernelRecord).
package sdk4.jalrarix.libemvbinder;

/**
 * Each setter stores its String argument unchanged under the setter's own name in the inherited
 * values map, and a null argument is stored as the text null.
 */
public class DRL extends standin.KernelRecord {
    public void setmAmtZeroCheckFlag(String value) {
        values.put("mAmtZeroCheckFlag", String.valueOf(value));
    }

    public void setmAmtZeroCheckOption(String value) {
        values.put("mAmtZeroCheckOption", String.valueOf(value));
    }

    public void setmCLNotAllowFlag(String value) {
        values.put("mCLNotAllowFlag", String.valueOf(value));
    }

    public void setmCVMlimitCheckFlag(String value) {
        values.put("mCVMlimitCheckFlag", String.valueOf(value));
    }

    public void setmEnableFlag(String value) {
        values.put("mEnableFlag", String.valueOf(value));
    }

    public void setmFloorLimitCheckFlag(String value) {
        values.put("mFloorLimitCheckFlag", String.valueOf(value));
    }

    public void setmPID(String value) {
        values.put("mPID", String.valueOf(value));
    }

    public void setmPIDLen(String value) {
        values.put("mPIDLen", String.valueOf(value));
    }

    public void setmPaywaveCVMLimit(String value) {
        values.put("mPaywaveCVMLimit", String.valueOf(value));
    }

    public void setmPaywaveFloorLimit(String value) {
        values.put("mPaywaveFloorLimit", String.valueOf(value));
    }

    public void setmPaywaveTransLimit(String value) {
        values.put("mPaywaveTransLimit", String.valueOf(value));
    }

    public void setmRCTLCheckFlag(String value) {
        values.put("mRCTLCheckFlag", String.valueOf(value));
    }

    public void setmStatusCheckFlag(String value) {
        values.put("mStatusCheckFlag", String.valueOf(value));
    }

    public void setmTermQuali_byte2(String value) {
        values.put("mTermQuali_byte2", String.valueOf(value));
    }
}
