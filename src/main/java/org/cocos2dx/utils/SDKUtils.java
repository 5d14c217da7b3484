/*
 * Holds the application and activity as static state and offers helpers for window setup, device
 * identity, permissions and wifi. onCreateApplication and onCreateAppActivity store those
 * instances, and most other helpers read activityInstance, so they depend on onCreateAppActivity
 * having run. That method hands the activity to NotchUtils, enables the notch only when one is
 * detected, then keeps the screen on and hides the navigation bar. The wifi and telephony managers
 * are fetched lazily and cached in static fields.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.MyApplication;

public class SDKUtils {
    public static MyApplication applicationInstance;
    public static AppActivity activityInstance;
    private static String TAG = "SDKUtilsTag";
    public static WifiManager mWifiManager;
    static TelephonyManager mTelephonyManager;
    /**
     * Created from the application context on the first call and reused afterwards;
     * activityInstance must already be set, or this throws NullPointerException.
     */
    private static WifiManager getmWifiManager() {
        if (mWifiManager == null)
        {
            mWifiManager = (WifiManager)activityInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return mWifiManager;
    }

    private static TelephonyManager getTelephonyManager() {
        if (mTelephonyManager == null)
            mTelephonyManager = (TelephonyManager)activityInstance.getSystemService(Context.TELEPHONY_SERVICE);
        return  mTelephonyManager;
    }

    public static void onCreateApplication(MyApplication instance) {
        applicationInstance = instance;
    }

    /**
     * NotchUtils reads the stored activity, so setActivity has to come before checkNotchEnable and
     * enableNotch; the window flags are then applied to the same activity.
     */
    public static void onCreateAppActivity(AppActivity activity) {
        activityInstance = activity;
        NotchUtils.setActivity(activityInstance);

        if (NotchUtils.checkNotchEnable()) {
            NotchUtils.enableNotch();
        }

        keepScreenOn();
        hideBottomUIMenu();
        Log.d(TAG, "onCreateAppActivity: " + SystemUtils.getDeviceBrand() + "|model:" + SystemUtils.getSystemModel());
    }

    /**
     * A new list with the same two entries in the same order is built on every call, so a caller
     * changing it does not affect other callers.
     */
    public static ArrayList<String> getChanel() {

        ArrayList<String> ret = new ArrayList<String>();
        ret.add("yuenan");
        ret.add("android");

        return ret;
    }

    public static void keepScreenOn() {
        //设置窗口flags，保持常亮
        activityInstance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    /**
     * API 12 to 18 only hide the navigation bar; API 19 and above add immersive sticky and
     * fullscreen, so bars shown by a swipe hide again by themselves; API 11 and below are left
     * unchanged.
     */
    public static void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = activityInstance.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = activityInstance.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Returns null when the package lookup fails; the exception is printed, not rethrown, so
     * callers must handle null.
     */
    public static String getPackageVersion() {
        PackageManager manager = activityInstance.getPackageManager();
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(activityInstance.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAndroidId() {
        // Reads through AppActivity.getContext() rather than activityInstance; a null ID becomes
        // an empty string, so callers never get null.
        String androidID = Settings.Secure.getString(AppActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidID == null)
        {
            androidID = "";
        }
        return androidID;
    }

    public static boolean checkPermission(String permission) {
        // Only PERMISSION_GRANTED gives true; a denied or never-requested permission gives false.
        if (ContextCompat.checkSelfPermission(activityInstance,
                permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static void requestPermissions(ArrayList permissions, int requestCode) {
        // The raw list is copied into a String array of the same size; an element that is not a
        // String makes toArray throw ArrayStoreException.
        String [] inputA = new String[permissions.size()];
        permissions.toArray(inputA);
        ActivityCompat.requestPermissions(activityInstance,inputA,requestCode);
    }

    /**
     * With wlan0 present, the result is isWifiEnabled() whatever autoOpen says. With wlan0
     * missing, autoOpen true and wifi off, the result is that of setWifiEnabled(true). A
     * SocketException keeps the first reading.
     */
    public static boolean checkWifiState(boolean autoOpen) {
        WifiManager wifiManager = getmWifiManager();
        boolean isWifiCheck = wifiManager.isWifiEnabled();
        try {
            // Only when wlan0 is missing and auto-open is requested is wifi switched on
            if ((NetworkInterface.getByName("wlan0") == null) && autoOpen)
            {
                isWifiCheck = !wifiManager.isWifiEnabled() ? wifiManager.setWifiEnabled(true) : true;
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return isWifiCheck;
    }

    /**
     * Never turns wifi on; it only reports the current state.
     */
    public static boolean checkWifiState() {
        return checkWifiState(false);
    }

    public static String getwifiMacAddress() {
        String macSerial = "";
        // Called only to create and cache the wifi manager; its return value is discarded.
        getmWifiManager();
        try {

            NetworkInterface wlan0 = NetworkInterface.getByName("wlan0");
            // A missing wlan0 logs an error and exits the whole process through kill, so no
            // address is returned in that case.
            if (wlan0 == null)
            {
                Log.e(TAG, "getwifiMacAddress: wifi not enable!!!");
                kill();
            }
            byte[] macBytes = wlan0.getHardwareAddress();
            StringBuffer macBuf = new StringBuffer();
            // Six bytes are each converted by parseByte and joined with colons; there is no zero
            // padding, so a byte of 0x0A appears as a single character.
            if (macBytes != null && macBytes.length > 1) {
                macSerial = macBuf.append(parseByte(macBytes[0])).append(":").append(parseByte(macBytes[1])).append(":").append(parseByte(macBytes[2])).append(":")
                        .append(parseByte(macBytes[3])).append(":").append(parseByte(macBytes[4])).append(":").append(parseByte(macBytes[5])).toString();
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return macSerial;
    }

    /**
     * Maps a signed byte into 0 to 255 before hex formatting: -1 becomes 255 and gives "ff", while
     * 5 gives "5" with no leading zero.
     */
    private static String parseByte(byte b) {
        int value = b;
        value = value < 0 ? value + 256 : value;
        return Integer.toHexString(value);
    }

    /**
     * System.exit with status 0 ends the process, so this call never returns to its caller.
     */
    public static void kill() {
        System.exit(0);
    }

    /**
     * Always returns an empty string; no device identifier is read.
     */
    public static String getIMEI() {
        return "";
    }
}
