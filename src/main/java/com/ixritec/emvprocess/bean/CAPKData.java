/*
 * Holds one CAPK record as text fields and turns it into the SDK's CAPK object. getCheckValue
 * fills the checksum lazily: when none is stored and RID, index, modulus and exponent are all
 * present, it joins them, converts the result with ByteUtil.ascii2Bcd, hashes it with
 * AeSimpleSHA1.SHA1 and caches the returned String. setCheckValue falls back to that computation
 * when given an empty value, and toSDKCAPK copies every field into a CAPK built from
 * SDKInstance.mContext.
 */
package com.ixritec.emvprocess.bean;

import android.os.RemoteException;
import android.text.TextUtils;

import com.ixritec.emvprocess.Logger;
import com.ixritec.emvprocess.SDKInstance;
import com.ixritec.emvprocess.utils.AeSimpleSHA1;
import com.ixritec.emvprocess.utils.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import sdk4.jalrarix.libemvbinder.CAPK;

public class CAPKData {
    private String RID;
    private String publicKeyIndex;
    private String PublicKeyAlgorithm;
    private String publicKeyHashAlgorithm;
    private String publicKeyModulus;
    private String publicKeyExponent;
    private String publicKeyExpiredDate;
    /**
     * Acts as a cache: once it is non-empty it is returned as is, so later changes to RID,
     * publicKeyIndex, publicKeyModulus or publicKeyExponent do not refresh it; only setCheckValue
     * with a new non-empty value replaces it.
     */
    private String checkValue;

    public String getRID() {
        return RID;
    }

    public void setRID(String RID) {
        this.RID = RID;
    }

    public String getPublicKeyIndex() {
        return publicKeyIndex;
    }

    public void setPublicKeyIndex(String publicKeyIndex) {
        this.publicKeyIndex = publicKeyIndex;
    }

    public String getPublicKeyAlgorithm() {
        return PublicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(String publicKeyAlgorithm) {
        PublicKeyAlgorithm = publicKeyAlgorithm;
    }

    public String getPublicKeyHashAlgorithm() {
        return publicKeyHashAlgorithm;
    }

    public void setPublicKeyHashAlgorithm(String publicKeyHashAlgorithm) {
        this.publicKeyHashAlgorithm = publicKeyHashAlgorithm;
    }

    public String getPublicKeyModulus() {
        return publicKeyModulus;
    }

    public void setPublicKeyModulus(String publicKeyModulus) {
        this.publicKeyModulus = publicKeyModulus;
    }

    public String getPublicKeyExponent() {
        return publicKeyExponent;
    }

    public void setPublicKeyExponent(String publicKeyExponent) {
        this.publicKeyExponent = publicKeyExponent;
    }

    public String getPublicKeyExpiredDate() {
        return publicKeyExpiredDate;
    }

    public void setPublicKeyExpiredDate(String publicKeyExpiredDate) {
        this.publicKeyExpiredDate = publicKeyExpiredDate;
    }

    public String getCheckValue() {
        if (!TextUtils.isEmpty(checkValue)) {
            return checkValue;
        } else {
            // If any of the four inputs is null or empty, hashing is skipped and the current,
            // still empty value is returned; the algorithm fields and the expiry date never take
            // part in the hash.
            if (TextUtils.isEmpty(RID) || TextUtils.isEmpty(publicKeyIndex) || TextUtils.isEmpty(publicKeyModulus) || TextUtils.isEmpty(publicKeyExponent)) {
                return checkValue;
            } else {
                // The inputs are joined in the order RID, index, modulus, exponent; for example AB
                // + 01 + CDEF + 03 gives AB01CDEF03 before conversion, so changing that order
                // changes the checksum.
                byte[] CAPK_Data = ByteUtil.ascii2Bcd(RID + publicKeyIndex + publicKeyModulus + publicKeyExponent);
                String original_Data = RID + publicKeyIndex + publicKeyModulus + publicKeyExponent;
                Logger.log("CAPK->original_Data = " + original_Data);
                try {
                    // If either exception is thrown, the trace is printed and checkValue keeps its
                    // empty value, which is then returned, so the next call tries the hash again.
                    checkValue = AeSimpleSHA1.SHA1(CAPK_Data);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Logger.log("CAPK->checkSum_Data = " + checkValue);
                return checkValue;
            }

        }
    }

    public void setCheckValue(String checkValue) {
        if (!TextUtils.isEmpty(checkValue)) {
            this.checkValue = checkValue;
        } else {
            // An empty argument keeps a checksum that is already stored and otherwise computes one
            // from the four key fields, so call this after setting them or the value stays empty.
            this.checkValue = getCheckValue();
        }
    }

    /**
     * SDKInstance.mContext must be set first. A RemoteException skips the remaining setters, and
     * null is returned instead of the partly filled CAPK.
     */
    public CAPK toSDKCAPK() {
        CAPK capk = new CAPK(SDKInstance.mContext);
        try {
            capk.setRID(getRID());
            capk.setKeyID(getPublicKeyIndex());
            capk.setHashInd(getPublicKeyHashAlgorithm());
            capk.setArithInd(getPublicKeyAlgorithm());
            capk.setModul(getPublicKeyModulus());
            capk.setExponent(getPublicKeyExponent());
            capk.setExpDate(getPublicKeyExpiredDate());
            // Called last, so unless a checksum was already stored, it is computed from the values
            // just copied.
            capk.setCheckSum(getCheckValue());
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
        return capk;
    }

    @Override
    public String toString() {
        return "CAPKData{" +
                "RID='" + RID + '\'' +
                ", publicKeyIndex='" + publicKeyIndex + '\'' +
                ", PublicKeyAlgorithm='" + PublicKeyAlgorithm + '\'' +
                ", publicKeyHashAlgorithm='" + publicKeyHashAlgorithm + '\'' +
                ", publicKeyModulus='" + publicKeyModulus + '\'' +
                ", publicKeyExponent='" + publicKeyExponent + '\'' +
                ", publicKeyExpiredDate='" + publicKeyExpiredDate + '\'' +
                ", checkValue='" + checkValue + '\'' +
                '}';
    }
}
