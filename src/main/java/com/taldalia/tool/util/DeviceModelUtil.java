package com.taldalia.tool.util;

import android.os.Build;

public class DeviceModelUtil {

    /**
     * The Huawei Mate 50E reports the model CET-AL60.
     */
    public static boolean isHuaweiMate50E() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && "CET-AL60".equalsIgnoreCase(Build.MODEL);
    }
}
