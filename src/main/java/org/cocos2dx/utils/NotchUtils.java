/*
 * Decides whether the display has a notch, how tall it is, and how to let the window draw into it.
 * Each public method first checks the API level and only reads the device brand below API 28, so
 * on newer versions it always returns false or -1, or does nothing. Below API 28, only a brand
 * equal to brand_xiaomi reaches a working helper; any other brand yields false, -1 or no action.
 * Most helpers read the activity stored by setActivity, so setActivity must run first.
 */
package org.cocos2dx.utils;

import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.cocos2dx.lua.AppActivity;

public class NotchUtils {
    /**
     * Stays null until setActivity runs; every helper that reads resources, the window or a class
     * loader through it throws NullPointerException before then.
     */
    private static AppActivity activityInstance;
    private static String TAG = "NotchUtilsTag";
    private static final String brand_xiaomi = "Xiaomi";
    private static final String brand_huawei = "HUAWEI";

    public static void setActivity(AppActivity activity) {
        activityInstance = activity;
    }

    public static boolean checkNotchEnable() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return checkNotchEnable_androidP();
        }

        String deviceBrand = SystemUtils.getDeviceBrand();
        // The switch compares strings with equals, so a brand that differs from brand_xiaomi only
        // in letter case falls to default; a null brand would throw NullPointerException.
        switch (deviceBrand) {
            case brand_xiaomi:
                return checkNotchEnable_mi();
            case brand_huawei:
                //TODO 华为待适配
            default:
                break;
        }

        return false;
    }

    public static int getNotchLength() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return getNotchLength_androidP();
        }

        String deviceBrand = SystemUtils.getDeviceBrand();
        switch (deviceBrand) {
            case brand_xiaomi:
                return getNotchLength_mi();
            case brand_huawei:
                //TODO 华为待适配
            default:
                break;
        }

        return -1;
    }

    public static void enableNotch() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            enableNotch_androidP();
            return;
        }

        String deviceBrand = SystemUtils.getDeviceBrand();
        switch (deviceBrand) {
            case brand_xiaomi:
                enableNotch_mi();
                break;
            case brand_huawei:
                //TODO 华为待适配
            default:
                break;
        }
    }

    /**
     * Reached on every device at API 28 and above, so checkNotchEnable returns false there
     * whatever the hardware.
     */
    private static boolean checkNotchEnable_androidP() {
        return false;
    }

    private static int getNotchLength_androidP() {
        return -1;
    }

    private static void enableNotch_androidP() {
    }

    //=======================================小米
    //region 小米
    private static boolean checkNotchEnable_mi() {
        // A missing property reads as the default 0, so only an explicit value of 1 counts as a
        // notch.
        return SysProp.getInt("ro.miui.notch", 0) == 1;
    }

    private static int getNotchLength_mi() {
        // getIdentifier returns 0 when the resource is absent, and the check below then falls back
        // to -1 instead of asking for resource 0, which would throw Resources.NotFoundException.
        int resourceId = activityInstance.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            return activityInstance.getResources().getDimensionPixelSize(resourceId);
        }

        return -1;
    }

    private static void enableNotch_mi() {
        SysProp.getInt("ro.miui.notch", 0);

        try {
            // getMethod throws NoSuchMethodException when the method is absent; that and any
            // invoke failure are caught and only logged, leaving the window unchanged.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(activityInstance.getWindow(), 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception e) {
            Log.i(TAG, "addExtraFlags not found.");
        }
    }
    //endregion


    //=======================================华为
    //region 华为
    private static boolean checkNotchEnable_huawei() {
        // Starts false, so any reflection failure leaves it false; the setting read below can only
        // clear the result, never set it.
        boolean ret = false;

        try {
            ClassLoader cl = activityInstance.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }

        // A display_notch_status of 1 overrides the reflected answer and forces false; a missing
        // setting reads as 0 and leaves the answer alone.
        int notchStatus = Settings.Secure.getInt(activityInstance.getContentResolver(), "display_notch_status", 0);
        if (notchStatus == 1) {
            ret = false;
        }

        return ret;
    }

    private static int getNotchLength_huwei() {
        // Defaults to {0, 0} so that a failed lookup still yields 0; the finally block returns the
        // second element in every case.
        int[] ret = new int[]{0, 0};

        try {
            ClassLoader cl = activityInstance.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret[1];
        }
    }

    private static void enableNotch_huawei() {
        //使用刘海区域显示
        Window window = activityInstance.getWindow();
        WindowManager.LayoutParams params = null;
        try {
            params = window.getAttributes();
            // The vendor class wraps the window's current LayoutParams, and addHwFlags is invoked
            // on that wrapper; any failure along the chain is caught as one Exception and logged.
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(params);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }
    //endregion

}
