/*
 * Keeps one limit set as four strings: dynamicLimitSet plus floor, CVM-required and transaction
 * limits, with plain accessors and a toString.
 */
package com.ixritec.emvprocess.bean;

public class DRLAmexData {

    /**
     * dynamicLimitSet is only stored and returned; nothing here uses it to choose among the
     * limits.
     */
    private String dynamicLimitSet;
    private String floorLimit;
    private String cvmReqLimit;
    private String transLimit;

    public String getDynamicLimitSet() {
        return dynamicLimitSet;
    }

    public void setDynamicLimitSet(String dynamicLimitSet) {
        this.dynamicLimitSet = dynamicLimitSet;
    }

    /**
     * Unlike DRLData, these getters return the stored limit unchanged, with no conversion through
     * TransAmount.
     */
    public String getFloorLimit() {
        return floorLimit;
    }

    public void setFloorLimit(String floorLimit) {
        this.floorLimit = floorLimit;
    }

    public String getCvmReqLimit() {
        return cvmReqLimit;
    }

    public void setCvmReqLimit(String cvmReqLimit) {
        this.cvmReqLimit = cvmReqLimit;
    }

    public String getTransLimit() {
        return transLimit;
    }

    public void setTransLimit(String transLimit) {
        this.transLimit = transLimit;
    }

    @Override
    public String toString() {
        return "DRLAmexData{" +
                "dynamicLimitSet='" + dynamicLimitSet + '\'' +
                ", floorLimit='" + floorLimit + '\'' +
                ", cvmReqLimit='" + cvmReqLimit + '\'' +
                ", transLimit='" + transLimit + '\'' +
                '}';
    }
}
