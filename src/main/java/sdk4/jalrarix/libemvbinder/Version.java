package sdk4.jalrarix.libemvbinder;

import android.content.Context;
import android.util.Log;

public class Version {
    static String TAG = "Version";

    // Logs the package name of the app that binds the EMV service; a null context is skipped.
    public static void showPackageName(Context context) {
        if (context != null) {
            Log.i(TAG, "PackageName = " + context.getPackageName());
        }
    }
}
