package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.projectbase.ApplicationBase;

/**
 * SDK helpers: server base URLs (per-app settings in config.xml), request time, keyboard, device.
 */
public class SDKUtils {

    /**
     * Gives the request time (VegaUtil.getCurrentTime() format) to the listener, posted on the
     * main thread.
     */
    public static void setOnTime(Context ctx, final OnTimeListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(VegaUtil.getCurrentTime());
            }
        });
    }

    public static void getCurrentTime(Context ctx, OnTimeListener listener) {
        setOnTime(ctx, listener);
    }

    /**
     * Gives the expiry time of the product being bought: now plus NativeVegaID.mDurationProduct
     * days, in the request time format, posted on the main thread.
     */
    public static void getDurationProduct(Context ctx, final OnTimeListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Calendar expired = Calendar.getInstance();
                expired.add(Calendar.DAY_OF_MONTH, NativeVegaID.getInstance().mDurationProduct);
                listener.onResult(new SimpleDateFormat(VegaUtil.TIME_FORMAT, Locale.US).format(expired.getTime()));
            }
        });
    }

    public static String getUrl() {
        return getContext().getString(R.string.url_account);
    }

    public static String getUrlZenID() {
        return getContext().getString(R.string.url_account_zenid);
    }

    public static String getUrlBilling() {
        return getContext().getString(R.string.url_billing);
    }

    public static String getUrlBillingZenID() {
        return getContext().getString(R.string.url_billing_zenid);
    }

    /**
     * Foreign = the SIM (else the mobile network) is not Vietnamese; left unchanged when the
     * device reports neither.
     */
    public static void checkForeign(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = tm.getNetworkCountryIso();
        }
        if (country != null && !country.isEmpty()) {
            NativeVegaID.getInstance().isForeign = !Constant.COUNTRY_CODE_VIETNAM.equalsIgnoreCase(country);
        }
    }

    public static void hideSoftKeyboard(Activity act) {
        View view = act.getCurrentFocus();
        if (view == null) {
            view = act.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getDeviceId(Context ctx) {
        return VegaUtil.getDeviceId(ctx);
    }

    private static Context getContext() {
        Context ctx = NativeVegaID.getInstance().mCtx;
        return ctx != null ? ctx : ApplicationBase.getInstance();
    }
}
