// Stand-in for the terminal SDK's printer service (minimal: what SDKInstance calls).
package jalrarix.sdk4.libbasebinder;

import android.content.Context;

public class Printer {
    public Printer(Context context) {
    }
}
