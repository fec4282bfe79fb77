package com.taldalia.sdk.log;

import android.content.Context;

/**
 * Records the SDK's start in the log.
 */
public class MonitorLog {

    public static void onAppAttach(Context context) {
        TaldaLiaLog.d("MonitorLog onAppAttach package=" + context.getPackageName());
    }
}
