/*
 * Holds one kernel's terminal parameters as strings, covering type, floor limit, country code,
 * capabilities, kernel configuration and three default DRL limits. It offers getters only, and
 * nothing in the class assigns the fields, so each stays null until code outside the class fills
 * it.
 */
package com.ixritec.emvprocess.bean;

public class TermParamData {
    private String kernelId;
    private String terminalType;
    private String terFloorLimit;
    private String terCountryCode;
    private String exTermCapab;
    private String terminalCapa;
    private String enhCLReaderCapa;
    private String propKernelConfig;
    private String kernel4ReaderCapa;
    private String defaultDRLFloorLimit;
    private String defaultDRLCVMLimit;
    private String defaultDRLTransLimit;

    public String getKernelId() {
        return kernelId;
    }

    public String getTerminalType() {
        return terminalType;
    }

    /**
     * Returned as stored text; nothing here checks its format or converts it to an amount, so an
     * empty or malformed limit reaches the caller unchanged.
     */
    public String getTerFloorLimit() {
        return terFloorLimit;
    }

    public String getTerCountryCode() {
        return terCountryCode;
    }

    public String getExTermCapab() {
        return exTermCapab;
    }

    public String getTerminalCapa() {
        return terminalCapa;
    }

    public String getEnhCLReaderCapa() {
        return enhCLReaderCapa;
    }

    public String getPropKernelConfig() {
        return propKernelConfig;
    }

    public String getKernel4ReaderCapa() {
        return kernel4ReaderCapa;
    }

    public String getDefaultDRLFloorLimit() {
        return defaultDRLFloorLimit;
    }

    public String getDefaultDRLCVMLimit() {
        return defaultDRLCVMLimit;
    }

    public String getDefaultDRLTransLimit() {
        return defaultDRLTransLimit;
    }
}
