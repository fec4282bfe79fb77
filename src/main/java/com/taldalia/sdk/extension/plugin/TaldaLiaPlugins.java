package com.taldalia.sdk.extension.plugin;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * The SDK's plugins. None are registered in this project, so no extended function is handled
 * here and the channel handles every code itself.
 */
public class TaldaLiaPlugins {

    private static TaldaLiaPlugins instance;

    private TaldaLiaPlugins() {
    }

    public static TaldaLiaPlugins getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPlugins();
        }
        return instance;
    }

    public void onAppAttach(Context context) {
        TaldaLiaLog.d("TaldaLiaPlugins onAppAttach: no plugins");
    }

    /** Whether a plugin handled the code. */
    public boolean handleExtendedFunction(Context context, int code, String data) {
        return false;
    }
}
