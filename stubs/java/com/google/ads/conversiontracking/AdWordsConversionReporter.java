// Stand-in for the AdWords conversion tracking SDK's com.google.ads.conversiontracking.AdWordsConversionReporter: reports nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {
    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
    }
}
