/*
 * Turns an SDK event into a Firebase Analytics SELECT_CONTENT event. The id becomes the item id
 * and the label the item name, and category and action are joined into the content type.
 */
package vn.com.mimenix.clipvn.analytic;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends an SDK event to Firebase Analytics; sends nothing without a context.
 */
public class FirebaseAnalyticsLogEvent {
    private Context mCtx;

    public static FirebaseAnalyticsLogEvent newInstance(Context ctx) {
        FirebaseAnalyticsLogEvent event = new FirebaseAnalyticsLogEvent();
        event.mCtx = ctx;
        return event;
    }

    public void sendEvent(String category, String action, String label, int id) {
        // With no context there is no way to get the FirebaseAnalytics instance, so nothing is
        // logged.
        if (mCtx == null) return;
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(id));
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        // For example, category "login" and action "tap" give the content type "login - tap".
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category + " - " + action);
        FirebaseAnalytics.getInstance(mCtx).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
