/*
 * Records the outcome of a CVM step as a method code plus five boolean flags, with nothing linking
 * them.
 */
package com.ixritec.emvprocess.bean;

public class CVMResults {

    private int cvmMethod;
    /**
     * Setting one flag does not clear the others, so several may be true at once. Readers decide
     * which one takes precedence.
     */
    private boolean isByPass;
    private boolean isExceptionPinPad;
    private boolean isPinBlocked;
    private boolean isFinshRetry;

    private boolean isSuccess;

    /**
     * cvmMethod is 0 until set, so an unset result cannot be told apart from one holding code 0.
     */
    public int getCvmMethod() {
        return cvmMethod;
    }

    public void setCvmMethod(int cvmMethod) {
        this.cvmMethod = cvmMethod;
    }

    public boolean isByPass() {
        return isByPass;
    }

    public void setByPass(boolean byPass) {
        isByPass = byPass;
    }

    public boolean isExceptionPinPad() {
        return isExceptionPinPad;
    }

    public void setExceptionPinPad(boolean exceptionPinPad) {
        isExceptionPinPad = exceptionPinPad;
    }

    public boolean isPinBlocked() {
        return isPinBlocked;
    }

    public void setPinBlocked(boolean pinBlocked) {
        isPinBlocked = pinBlocked;
    }

    public boolean isFinshRetry() {
        return isFinshRetry;
    }

    public void setFinshRetry(boolean finshRetry) {
        isFinshRetry = finshRetry;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

}
