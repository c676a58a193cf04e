/*
 * Holds one kernel's terminal parameters as strings, read through getters only. Nothing in the
 * class assigns the fields, so each value stays null until code outside the class fills it.
 */
package com.ixritec.emvprocess.bean;

public class PureTermParamData {
    private String kernelId;
    private String terminalType;
    private String terminalCapa;
    private String propKernelConfig;
    private String implOptions;
    private String authTrans;
    private String acquierId;
    private String terCountryCode;
    private String terminalVersionNum;
    private String MCC_9F15;
    private String merchName;

    /**
     * Each getter returns the stored text as is, with no trimming, length check or parsing;
     * turning a value into a number, as FormatUtils does, is left to the caller.
     */
    public String getKernelId() {
        return kernelId;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public String getTerminalCapa() {
        return terminalCapa;
    }

    public String getPropKernelConfig() {
        return propKernelConfig;
    }

    public String getImplOptions() {
        return implOptions;
    }

    public String getAuthTrans() {
        return authTrans;
    }

    public String getAcquierId() {
        return acquierId;
    }

    public String getTerCountryCode() {
        return terCountryCode;
    }

    public String getTerminalVersionNum() {
        return terminalVersionNum;
    }

    public String getMCC_9F15() {
        return MCC_9F15;
    }

    public String getMerchName() {
        return merchName;
    }
}
