// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (install attribution): tracks nothing.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static AppsFlyerLib sInstance;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    /**
     * The key, listener and context are ignored, whereas AppsFlyer's init keeps them for tracking.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    public void startTracking(Context context) {
    }
}
