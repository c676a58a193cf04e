/*
 * Debug logging helper that prefixes each message with the caller's source file name, line and
 * method, read from the stack at call time. Every public method returns at once when isDebug is
 * false. Otherwise it fills the shared static className, methodName and lineNumber fields and
 * writes to Android Log at info or error level. The methods are synchronized because those fields
 * are shared between calls.
 */
package com.ixritec.emvprocess;

import android.util.Log;

public class Logger {
    private static String TAG = "EmvProcess";
    public static boolean isDebug = true;
    private static String className;
    private static String methodName;
    private static int lineNumber;

    private static void getMethodNames() {
        StackTraceElement[] sts = new Throwable().getStackTrace();
        // Index 2 is the caller of the public method, since 0 is getMethodNames and 1 is log or
        // loge. Calling this from anywhere else would record the wrong frame.
        className = sts[2].getFileName();
        methodName = sts[2].getMethodName();
        lineNumber = sts[2].getLineNumber();
    }

    private static String createLog(String log) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[" + methodName + "]");
        buffer.append(log);

        return buffer.toString();
    }

    public static synchronized void log(String message) {
        if (!isDebug) {
            return;
        }
        getMethodNames();
        Log.i(TAG, "(" + className + ":" + lineNumber + ")" + createLog(message));
    }

    public static synchronized void log(String t, String message) {
        if (!isDebug) {
            return;
        }
        getMethodNames();
        Log.i(t, "(" + className + ":" + lineNumber + ")" + createLog(message));
    }

    public static synchronized void loge(String message) {
        if (!isDebug) {
            return;
        }
        getMethodNames();
        Log.e(TAG, "(" + className + ":" + lineNumber + ")" + createLog(message));
    }

    public static synchronized void loge(String t, String message) {
        if (!isDebug) {
            return;
        }
        getMethodNames();
        Log.e(t, "(" + className + ":" + lineNumber + ")" + createLog(message));
    }
}
