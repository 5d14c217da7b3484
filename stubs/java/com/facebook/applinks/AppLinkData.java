// Stand-in for the Facebook SDK's com.facebook.applinks.AppLinkData (deferred deep links).
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {
    private AppLinkData() {
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        // No Facebook install referral exists here, so there is no deferred link: the SDK's own
        // answer for that case is null.
        completionHandler.onDeferredAppLinkDataFetched(null);
    }
}
