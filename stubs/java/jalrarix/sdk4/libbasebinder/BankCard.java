// Stand-in for the terminal SDK's card reader service (minimal: what the EMV library calls).
package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.os.RemoteException;

public class BankCard {
    private boolean commandBrokenOff;

    public BankCard(Context context) {
    }

    public int breakOffCommand() throws RemoteException {
        commandBrokenOff = true;
        return 0;
    }
}
