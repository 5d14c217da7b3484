/*
 * Reads the device brand and model from the android.os.Build fields.
 */
package org.cocos2dx.utils;

import android.os.Build;

/**
 * Device brand and model.
 */
public class SystemUtils {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
