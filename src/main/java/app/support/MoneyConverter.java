/*
 * Converts between dollar amounts held as doubles and cent amounts.
 */
package app.support;

import java.math.BigDecimal;

public class MoneyConverter {

    private static final BigDecimal ONE_HUNDRED = new BigDecimal(100);

    /**
     * BigDecimal.valueOf uses the double's shortest decimal string, so 19.99 gives exactly
     * 1999.00.
     */
    public static BigDecimal toCentsDecimal(double dollars) {
        return BigDecimal.valueOf(dollars).multiply(ONE_HUNDRED);
    }

    public static double centsToDollars(long cents) {
        return 0.01 * cents;
    }

    public static long dollarsToCents(double dollars) {
        // 19.99 * 100 is 1998.9999...; rounding to the nearest cent gives 1999.
        return Math.round(100 * dollars);
    }
}
