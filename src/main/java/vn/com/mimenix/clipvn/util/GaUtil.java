/*
 * Wraps one Google Analytics tracker in a lazily created, process-wide singleton for sending
 * screen views and events. getInstant builds it once from the ga_id string resource. An empty id
 * leaves tracking off and creates no tracker; otherwise it turns on automatic activity reports and
 * makes a tracker for that id. sendScreen and sendEvent then do nothing unless tracking is on, so
 * callers need not check.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import vn.com.mimenix.clipvn.R;

public class GaUtil {
    /**
     * volatile makes the double-checked locking in getInstant work: a thread that sees it non-null
     * also sees the fields set before it was assigned.
     */
    private static volatile GaUtil instant;
    protected Tracker tracker;
    protected boolean isGaEnable = false;

    private GaUtil() {
    }

    /**
     * The context matters only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static GaUtil getInstant(Context context) {
        if (instant == null) {
            synchronized (GaUtil.class) {
                if (instant == null) {
                    // Built fully before it is published, so no other thread sees it half set up.
                    GaUtil ga = new GaUtil();
                    String gaId = context.getString(R.string.ga_id);
                    // An empty or null id turns tracking off, and tracker then stays null.
                    ga.isGaEnable = !TextUtils.isEmpty(gaId);
                    if (ga.isGaEnable) {
                        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
                        // The cast holds on Android, where the application context is the
                        // Application object.
                        analytics.enableAutoActivityReports((Application) context.getApplicationContext());
                        ga.tracker = analytics.newTracker(context.getString(R.string.ga_id));
                    }
                    instant = ga;
                }
            }
        }
        return instant;
    }

    public void sendScreen(String screenName) {
        // Checking the flag first avoids using tracker while it is null. Unlike in sendEvent, an
        // exception thrown here reaches the caller.
        if (isGaEnable) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void sendEvent(String category, String action,String label) {
        // Any exception from building or sending the event is caught and dropped, so the caller
        // never sees a tracking failure.
        try {
            if(isGaEnable){
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build());
            }
        } catch (Exception e) {
        }
    }
}
