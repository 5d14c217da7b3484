// Stand-in for the Facebook SDK's com.facebook.FacebookSdk (SDK start-up; there is no Facebook app id or server here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
