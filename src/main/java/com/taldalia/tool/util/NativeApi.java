/*
 * Loads the native library sytool once on class initialization, then exposes one static native
 * method.
 */
package com.taldalia.tool.util;

import android.content.Context;

public class NativeApi {

    static {
        System.loadLibrary("sytool");
    }

    public static native String weee(Context context, String data);
}
