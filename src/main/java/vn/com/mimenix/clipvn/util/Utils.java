/*
 * Formats whole numbers with '.' as the thousands separator and no fraction digits, and reads one
 * integer build setting and the device ID. For example, 1234567 becomes "1.234.567".
 */
package vn.com.mimenix.clipvn.util;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import vn.com.mimenix.clipvn.R;

/**
 * Number formats for prices and balances ("10.000"), and host checks.
 */
public class Utils {

    /**
     * A new DecimalFormat is built on every call, so no instance is shared between threads. The
     * "#,##0" pattern has no fraction digits, so a double is rounded with DecimalFormat's default
     * HALF_EVEN mode: 2.5 gives "2" and 3.5 gives "4".
     */
    private static DecimalFormat getFormat() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        return new DecimalFormat("#,##0", symbols);
    }

    public static String doubleToStringNoDecimal(double value) {
        return getFormat().format(value);
    }

    public static String formatNumber(int value) {
        return getFormat().format(value);
    }

    /**
     * True in the Clip build (setting service_ott = 1).
     */
    public static boolean isClip(Context ctx) {
        return ctx.getResources().getInteger(R.integer.service_ott) == 1;
    }

    public static String getDeviceId(Context ctx) {
        return VegaUtil.getDeviceId(ctx);
    }
}
