package com.ixritec.emvprocess.interfaces;

import com.ixritec.emvprocess.bean.CVMItem;
import com.ixritec.emvprocess.bean.OnlineResult;
import com.ixritec.emvprocess.bean.PINSetting;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/** The caller's side of a transaction: it answers the kernel's callbacks. */
public interface ProcessInterface extends PinPadInterface {
    /** The index of the application chosen from the candidates. */
    int processMutilAID(String[] aidList);

    /** The amount, when TransInfoBean.transAmount is null. */
    String setTransAmount();

    void displayPan(String pan);

    /** A non-zero answer stops the transaction; the argument is "PAN,currency code". */
    int interruptibleEMV(String cardInfo);

    /** The PIN setting for this transaction, or null to use TransInfoBean's. */
    PINSetting ConfigTransTPK();

    /** Sends the transaction to the host and returns the host's answer. */
    OnlineResult processOnline();

    void processAdvice(byte[] adviceData);

    void displayOfflinePinVerifyResult();

    /** Must count the latch down when the cardholder has been told. */
    int offLinePinOnFailure(int tryCounter, CountDownLatch latch);

    ArrayList<CVMItem> customCVM();

    void onUIDisplay(int message);

    void onAmexOutCome(byte[] outcome);
}
