package com.ixritec.emvprocess.utils;

/**
 * Maps kernel results to the library's return codes: 0 stays 0; a failed contact step gives
 * 0x04010004 (67174404, as contactTrans returns for a failed procContactTrans); a failed
 * contactless step gives 0x04020001 (67239937), or 0x04020005 (67239941) on the RuPay path 15,
 * as contactTransLess returns.
 */
public class ReturnCodeUtil {
    public static int contactReturn(int result) {
        return result == 0 ? 0 : 0x04010004;
    }

    public static int returnCode(int kernelPath, int result) {
        if (result == 0) {
            return 0;
        }
        return kernelPath == 15 ? 0x04020005 : 0x04020001;
    }
}
