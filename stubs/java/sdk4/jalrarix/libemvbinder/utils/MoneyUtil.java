// Stand-in for the EMV SDK's money helpers: minor units (fen) to a two-decimal amount and back.
package sdk4.jalrarix.libemvbinder.utils;

import java.math.BigDecimal;

public class MoneyUtil {
    public static String fen2yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).toPlainString();
    }

    public static long yuan2fen(double yuan) {
        return BigDecimal.valueOf(yuan).movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
    }
}
