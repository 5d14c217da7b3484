/*
 * Keeps the online state in one static flag, recomputed from the ConnectivityManager either when
 * getNetworkStatus is called or when the receiver gets a broadcast.
 */
package vn.com.mimenix.clipvn.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps whether the device is online; getNetworkStatus refreshes it from the ConnectivityManager
 * and a connectivity broadcast does the same.
 */
public class NativeNetworkStatusReceiver extends BroadcastReceiver {

    /**
     * Starts as true, so isConnected reports online until the first check; all instances share it.
     */
    private static boolean mIsConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        getNetworkStatus(context);
    }

    public static void getNetworkStatus(Context context) {
        // A null context leaves the last known value unchanged.
        if (context == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        mIsConnected = info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return mIsConnected;
    }
}
