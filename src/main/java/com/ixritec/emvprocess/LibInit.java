/*
 * Initializes the library in two ordered steps after setting Logger's debug switch. It first
 * pushes the current local time to mCore as a yyyyMMddHHmmss string, then initializes mEmvCore.
 * Each step has its own return code, and 0 means both succeeded.
 */
package com.ixritec.emvprocess;

import android.os.RemoteException;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LibInit {
    /**
     * 初始化 设置调试模式,设置系统时间并初始化EMV内核
     * @param isDebug
     * @return
     */
    public static int init(boolean isDebug) {
        Logger.isDebug = isDebug;
        //EMV内核初始化
        int ret = 0x01010002;
        String temp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        int year = Integer.parseInt(temp.substring(0, 4));
        // A clock reading a year before 1970, such as 1969, returns 0x01010001 before any service
        // call.
        if (year < 1970) {
            Logger.log("system time error");
            return 0x01010001;
        }
        try {
            try {
                //设置系统时间
                ret =  SDKInstance.mCore.setDateTime(temp.getBytes("UTF-8"));
                if (ret != 0) {
                    Logger.log("setDateTime Failed result = " + ret);
                    return 0x01010002;
                }
                // ret holds the code of the step in progress, so a RemoteException from
                // setDateTime returns 0x01010002 and one from init returns 0x01010003.
                ret = 0x01010003;
                ret = SDKInstance.mEmvCore.init();
                if (ret != 0) {
                    Logger.log("EmvCore init failed result = " + ret);
                    return 0x01010003;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return ret;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
