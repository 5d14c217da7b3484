/*
 * Sends the SDK's analytics. eventGA goes through GaUtil, and login and payment events go to
 * Firebase Analytics with the enum constant's name as the item name. Each method resolves its
 * context first and silently drops the event when none is available.
 */
package vn.com.mimenix.clipvn.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import vn.com.mimenix.clipvn.NativeVegaID;
import vn.com.mimenix.projectbase.ApplicationBase;

/**
 * Analytics events of the SDK: Google Analytics events, and the login / payment events.
 */
public class Common {

    public enum TypePayment {
        GOOGLE_PAYMENT, BANK_PAYMENT, CARD_PAYMENT, VXU_PAYMENT
    }

    public enum TypeLogin {
        AUTO_LOGIN, USERNAME_LOGIN
    }

    public static void eventGA(String category, String action, String label) {
        Context ctx = getContext();
        if (ctx == null) return;
        GaUtil.getInstant(ctx).sendEvent(category, action, label);
    }

    /**
     * For example, paymentEvent(CARD_PAYMENT) logs the event "payment" with ITEM_NAME
     * "CARD_PAYMENT".
     */
    public static void paymentEvent(TypePayment type) {
        logEvent("payment", type.name());
    }

    public static void loginEvent(TypeLogin type) {
        logEvent("login", type.name());
    }

    private static void logEvent(String event, String name) {
        Context ctx = getContext();
        if (ctx == null) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        FirebaseAnalytics.getInstance(ctx).logEvent(event, params);
    }

    /**
     * Prefers NativeVegaID's mCtx and falls back to the ApplicationBase instance. The result is
     * null only if both are null.
     */
    private static Context getContext() {
        Context ctx = NativeVegaID.getInstance().mCtx;
        return ctx != null ? ctx : ApplicationBase.getInstance();
    }
}
