/*
 * Holds a fixed version label and logs the calling application's package name under one shared
 * tag.
 */
package jalrarix.sdk4.libkeymanagerbinder;

import android.content.Context;
import android.util.Log;

public class Version {
    public final static String JAR_VERSION_NAME = "KEY_2.2.01_c210F";
    static String TAG = "Version";

    //检查包名
    public static void showPackageName(Context context) {
        // A null context logs nothing and does not throw.
        if (context != null) {
            String mPachageName = context.getPackageName();
            Log.i(TAG, "PachageName = " + mPachageName);
        }
    }
}
