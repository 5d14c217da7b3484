// Stand-in for the AdWords conversion tracking SDK's com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter: reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {
    private AdWordsAutomatedUsageReporter() {
    }

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}
