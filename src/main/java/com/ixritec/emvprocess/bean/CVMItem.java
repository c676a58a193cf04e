/*
 * Pairs a CVM method code and an isNextProcessing value with an OfflinePINParam, exposed through
 * plain accessors and a toString that prints all three.
 */
package com.ixritec.emvprocess.bean;

public class CVMItem {
    private int CVMMethod;

    private int isNextProcessing;

    private OfflinePINParam offlinePINParam;

    public int getCVMMethod() {
        return CVMMethod;
    }

    public void setCVMMethod(int CVMMethod) {
        this.CVMMethod = CVMMethod;
    }

    public int getIsNextProcessing() {
        return isNextProcessing;
    }

    public void setIsNextProcessing(int isNextProcessing) {
        this.isNextProcessing = isNextProcessing;
    }

    /**
     * The accessor names say Pram while the field says Param. Both accessors read and write
     * offlinePINParam, which stays null until set.
     */
    public OfflinePINParam getOfflinePINPram() {
        return offlinePINParam;
    }

    public void setOfflinePINPram(OfflinePINParam offlinePINParam) {
        this.offlinePINParam = offlinePINParam;
    }

    @Override
    public String toString() {
        return "CVMItem{" +
                "CVMMethod=" + CVMMethod +
                ", isNextProcessing=" + isNextProcessing +
                ", offlinePINParam=" + offlinePINParam +
                '}';
    }
}
