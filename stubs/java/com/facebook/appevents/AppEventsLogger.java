// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (app-event analytics): nothing is
// sent; the last event logged is kept for a run or a test to read.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {
    private static String sLastEventName;
    private static Bundle sLastParameters;

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        sLastEventName = eventName;
        sLastParameters = parameters;
    }

    /** The name of the last event logged, or null. */
    public static String getLastEventName() {
        return sLastEventName;
    }

    /** The parameters of the last event logged, or null. */
    public static Bundle getLastParameters() {
        return sLastParameters;
    }
}
