// Stand-in for the Brizzi card SDK (sdk.Sdk) that BrizziApi drives, only the two members it calls. Like the bank
// libraries here it works for a terminal whose licence has not enabled BRI: every step answers the error flow byte.
package sdk;

public class Sdk {
    private static final byte ERROR = 0x03;

    private static byte[] serialNumber;
    private static String timeStamp;

    public static void init(byte[] serial, String time) {
        serialNumber = serial;
        timeStamp = time;
    }

    public static byte[] cardInfoCommand(int step, byte[] lastCardRespond) {
        return new byte[] {ERROR};
    }
}
