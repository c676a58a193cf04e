/*
 * Adds only the 9C transaction type to CLAIDData and overrides VerifyValidity with the same empty,
 * length-at-least-10, even-length and StringUtil.strISAN test used by the other contactless AID
 * classes; it declares no toString.
 */
package com.ixritec.emvprocess.bean;

import android.text.TextUtils;

import com.ixritec.emvprocess.utils.StringUtil;

public class CLDiscoverAIDData extends CLAIDData {
    private String transType_9C; //string, 0x格式   ，例：00：Goods；09：Cashback

    @Override
    public boolean VerifyValidity(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            int len = str.length();
            if (len >= 10 && len % 2 == 0 && StringUtil.strISAN(str)) {
                return true;
            }
            return false;
        }
    }

    public String getTransType_9C() {
        return transType_9C;
    }

    public void setTransType_9C(String transType_9C) {
        this.transType_9C = transType_9C;
    }
}
