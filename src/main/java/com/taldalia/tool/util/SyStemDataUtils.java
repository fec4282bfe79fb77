package com.taldalia.tool.util;

import android.os.Build;

/**
 * The device's SoC and model names as the platform reports them.
 */
public class SyStemDataUtils {

    public static String getHardwareModel() {
        return Build.HARDWARE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
