/*
 * Returns the display height in pixels through a lazily created singleton.
 */
package com.taldalia.game.utils;

import android.content.Context;

public class SystemUtils {

    private static SystemUtils instance;

    private SystemUtils() {
    }

    /**
     * Creates the instance on the first call and returns the same one after.
     */
    public static SystemUtils getInstance() {
        if (instance == null) {
            instance = new SystemUtils();
        }
        return instance;
    }

    /** The display's height in pixels. */
    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
