package com.ixritec.emvprocess.bean;

/**
 * One transaction's input. transAmount is the amount as the kernel's amount callback takes it
 * (digits in minor units, such as "1000"); when it is null the ProcessInterface is asked.
 */
public class TransInfoBean {
    public String transAmount;
    private int transType;
    private String transType9C;
    private int transNumber;
    private TerminalSetting terminalSetting;
    private PINSetting pinSetting;

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public String getTransType9C() {
        return transType9C;
    }

    public void setTransType9C(String transType9C) {
        this.transType9C = transType9C;
    }

    public int getTransNumber() {
        return transNumber;
    }

    public void setTransNumber(int transNumber) {
        this.transNumber = transNumber;
    }

    public TerminalSetting getTerminalSetting() {
        return terminalSetting;
    }

    public void setTerminalSetting(TerminalSetting terminalSetting) {
        this.terminalSetting = terminalSetting;
    }

    public PINSetting getPinSetting() {
        return pinSetting;
    }

    public void setPinSetting(PINSetting pinSetting) {
        this.pinSetting = pinSetting;
    }
}
