/*
 * Holds one static instance of each device SDK binder, all built from a single Android Context by
 * initSDK. Every field stays null until that call, and other classes such as TransResult read
 * these fields directly.
 */
package com.ixritec.emvprocess;

import android.content.Context;

import sdk4.jalrarix.libemvbinder.EmvCore;

import jalrarix.sdk4.libbasebinder.BankCard;
import jalrarix.sdk4.libbasebinder.Core;
import jalrarix.sdk4.libbasebinder.Printer;
import jalrarix.sdk4.libkeymanagerbinder.Key;

public class SDKInstance {
    public static Core mCore;
    public static BankCard mBankCard;
    public static Context mContext;
    public static Key mKey;
    public static EmvCore mEmvCore;
    public static Printer mPrinter;


    public static void initSDK(Context context) {
        mContext = context;

        mCore = new Core(mContext,true);
        mBankCard = new BankCard(context);
        mKey = new Key(context);    // 密钥管理
        mEmvCore = new EmvCore(context);
        mPrinter = new Printer(context);
    }
}
