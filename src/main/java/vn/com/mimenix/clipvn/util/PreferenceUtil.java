/*
 * Static accessors over three SharedPreferences files. The PREF_NAME file holds the tokens, the
 * account JSON and the login type. The SAVE_DATA_INAPP file holds the last Google Play purchase
 * and activity result, and the SAVE_DATA_CONFIRM_INAPP file holds the purchase waiting for
 * confirmation. Getters take a Context, while the billing setters use the context kept by
 * restoreIntent, or the ApplicationBase instance when restoreIntent has not been called. Writes
 * use apply, so they reach disk later but are visible to readers of the same SharedPreferences at
 * once.
 */
package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.projectbase.ApplicationBase;

/**
 * Saved SDK data (SharedPreferences, keys from Constant): tokens, account, login type, and the
 * Google Play purchase waiting for confirmation.
 */
public class PreferenceUtil {

    /**
     * The file name of the default store. Changing it makes every previously saved token, account
     * and login type unreadable.
     */
    private static final String PREF_NAME = "vegaid sdk";

    /**
     * Set only by restoreIntent, which stores the application context rather than the caller's
     * context.
     */
    private static Context mContext;

    private static SharedPreferences getPref(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPref(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Used only by the setters that take no Context.
     */
    private static Context getContext() {
        return mContext != null ? mContext : ApplicationBase.getInstance();
    }

    public static String getRememberAccessToken(Context ctx) {
        // Returns "" when no access token has been saved.
        return getPref(ctx).getString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, "");
    }

    public static void saveRememberToken(Context ctx, VegaIDAccountObject account) {
        // account must not be null. Only its access token is stored.
        getPref(ctx).edit().putString(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER, account.mAccess_Token).apply();
    }

    public static void saveRefreshToken(Context ctx, String refreshToken) {
        getPref(ctx).edit().putString(Constant.SAVE_DATA_TOKEN_REMEMBER, refreshToken).apply();
    }

    public static String getRememberRefreshToken(Context ctx) {
        return getPref(ctx).getString(Constant.SAVE_DATA_TOKEN_REMEMBER, "");
    }

    /**
     * Removes both tokens in a single edit.
     */
    public static void removeRememberToken(Context ctx) {
        getPref(ctx).edit().remove(Constant.SAVE_DATA_ACCESS_TOKEN_REMEMBER)
                .remove(Constant.SAVE_DATA_TOKEN_REMEMBER).apply();
    }

    public static void saveAccountInformation(Context ctx, String accountJson) {
        getPref(ctx).edit().putString(Constant.SAVE_ACCOUNT_INFORMATION, accountJson).apply();
    }

    /**
     * The saved account, or null when none is saved.
     */
    public static VegaIDAccountObject getAccountInformation(Context ctx) {
        String json = getPref(ctx).getString(Constant.SAVE_ACCOUNT_INFORMATION, "");
        // A missing key yields the "" default, and a stored null is caught by the null check. Both
        // cases return null without parsing.
        if (json == null || json.isEmpty()) return null;
        try {
            // Malformed JSON returns null instead of throwing.
            return new Gson().fromJson(json, VegaIDAccountObject.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void saveLoginType(Context ctx, int type) {
        getPref(ctx).edit().putInt(Constant.SAVE_LOGIN_TYPE, type).apply();
    }

    public static int getLoginType(Context ctx) {
        // Returns 0 when no login type has been saved.
        return getPref(ctx).getInt(Constant.SAVE_LOGIN_TYPE, 0);
    }

    // ---- Google Play purchase: data of the last purchase (SAVE_DATA_INAPP) ----

    public static void saveDataBilling(String signature, String purchaseData) {
        // Overwrites the previous signature and purchase data. Only one purchase is kept.
        getPref(getContext(), Constant.SAVE_DATA_INAPP).edit()
                .putString(Constant.DATA_SIGNATURE_BILLING, signature)
                .putString(Constant.DATA_DATA_BILLING, purchaseData).apply();
    }

    public static void setOrderIDBillingGoogle(String orderNo, String productId, String accountName, String accountId) {
        getPref(getContext(), Constant.SAVE_DATA_INAPP).edit()
                .putString(Constant.DATA_ORDERID, orderNo)
                .putString(Constant.DATA_PRODUCT_ID, productId)
                .putString(Constant.DATA_ACCOUNT_NAME, accountName)
                .putString(Constant.DATA_ACCOUNT_ID, accountId).apply();
    }

    public static String getOrderIDBillingGoogle(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_INAPP).getString(Constant.DATA_ORDERID, "");
    }

    public static String getProductID(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_INAPP).getString(Constant.DATA_PRODUCT_ID, "");
    }

    public static String getAccountID(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_INAPP).getString(Constant.DATA_ACCOUNT_ID, "");
    }

    /**
     * The intent is stored as a URI string produced by toUri(0), and a null intent is stored as
     * "".
     */
    public static void saveIntent(int requestCode, int resultCode, Intent data) {
        getPref(getContext(), Constant.SAVE_DATA_INAPP).edit()
                .putInt(Constant.DATA_REQUEST_CODE, requestCode)
                .putInt(Constant.DATA_RESULT_CODE, resultCode)
                .putString(Constant.DATA_INTENT, data == null ? "" : data.toUri(0)).apply();
    }

    /**
     * Keeps the application context for the setters that take no Context.
     */
    public static void restoreIntent(Context ctx) {
        // ctx must not be null. Call this before the context-less setters if they should write
        // through this context.
        mContext = ctx.getApplicationContext();
    }

    // ---- Google Play purchase waiting for server confirmation (SAVE_DATA_CONFIRM_INAPP) ----

    public static void saveDataToConfirmGooglePlay(String orderNo, String productId, String accountName,
                                                   String signature, String purchaseData) {
        // Uses the same key names as SAVE_DATA_INAPP, but in a separate file, so the two purchases
        // do not overwrite each other.
        getPref(getContext(), Constant.SAVE_DATA_CONFIRM_INAPP).edit()
                .putString(Constant.DATA_ORDERID, orderNo)
                .putString(Constant.DATA_PRODUCT_ID, productId)
                .putString(Constant.DATA_ACCOUNT_NAME, accountName)
                .putString(Constant.DATA_SIGNATURE_BILLING, signature)
                .putString(Constant.DATA_DATA_BILLING, purchaseData).apply();
    }

    /**
     * Each confirm getter returns "" when nothing has been saved under its key.
     */
    public static String getOrderIDConfirm(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_CONFIRM_INAPP).getString(Constant.DATA_ORDERID, "");
    }

    public static String getProductIDConfirm(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_CONFIRM_INAPP).getString(Constant.DATA_PRODUCT_ID, "");
    }

    public static String getAccountNameConfirm(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_CONFIRM_INAPP).getString(Constant.DATA_ACCOUNT_NAME, "");
    }

    public static String getSignatureConfirm(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_CONFIRM_INAPP).getString(Constant.DATA_SIGNATURE_BILLING, "");
    }

    public static String getDataConfirm(Context ctx) {
        return getPref(ctx, Constant.SAVE_DATA_CONFIRM_INAPP).getString(Constant.DATA_DATA_BILLING, "");
    }
}
