// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (error dialog).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * Ignores requestCode; the library's dialog can launch a resolution activity.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Dịch vụ Google Play không khả dụng (mã lỗi " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
