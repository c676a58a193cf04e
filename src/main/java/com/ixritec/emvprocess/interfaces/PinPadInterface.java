package com.ixritec.emvprocess.interfaces;

import com.ixritec.emvprocess.bean.PinPadConfig;

/** The PIN pad screen that the kernel drives while a PIN is entered. */
public interface PinPadInterface {
    void displayPINPAD();

    PinPadConfig getPINPADButton();

    void refreshPINPADLayout(byte pinType, byte buttonType, byte bypassFlag, String initialText);

    void updatePINPAD(byte pinLength);

    void dismissPINPAD();

    /** pinType 0 offline, 1 online; status and length of the PIN block as the kernel reports them. */
    void pinPadResult(byte pinType, int status, int length, byte[] pinBlock);
}
