/*
 * Turns single status bytes from kernel data into fixed English labels. An unlisted value gives
 * "N/A", never null.
 */
package com.ixritec.emvprocess.utils;

public class EMVUtil {
    /** The status named by the first byte of the Outcome Parameter Set (DF8129). */
    public static String getOutComes(byte status) {
        // Only the high four bits count, so 0x15 and 0x1F both give APPROVED. A byte of 0x00–0x0F,
        // or 0x80 and above (negative as a Java byte), gives N/A.
        switch (status & 0xF0) {
            case 0x10: return "APPROVED";
            case 0x20: return "DECLINED";
            case 0x30: return "ONLINE REQUEST";
            case 0x40: return "END APPLICATION";
            case 0x50: return "SELECT NEXT";
            case 0x60: return "TRY ANOTHER INTERFACE";
            case 0x70: return "TRY AGAIN";
            default: return "N/A";
        }
    }

    /** The message named by the first byte of the User Interface Request Data (DF8116). */
    public static String getDf8116(byte messageId) {
        // The 0xFF mask turns a negative byte into 128–255 before matching, so those values fall
        // to N/A. Codes that are not listed, such as 0x04 or 0x11, also give N/A.
        switch (messageId & 0xFF) {
            case 0x03: return "Approved";
            case 0x07: return "Not Authorised";
            case 0x09: return "Please enter your PIN";
            case 0x0F: return "Processing error";
            case 0x10: return "Remove card";
            case 0x15: return "Present card";
            case 0x16: return "Processing";
            case 0x17: return "Card read OK";
            case 0x18: return "Please insert or swipe card";
            case 0x19: return "Please present one card only";
            case 0x1A: return "Approved, please sign";
            case 0x1B: return "Authorising, please wait";
            case 0x1C: return "Insert, swipe or try another card";
            case 0x1D: return "Please insert card";
            case 0x20: return "See phone for instructions";
            case 0x21: return "Present card again";
            default: return "N/A";
        }
    }
}
