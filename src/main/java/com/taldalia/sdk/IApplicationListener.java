package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The channel's application proxy, named in the config by TALDALIA_APPLICATION_PROXY_NAME; the
 * Application hands its own lifecycle to it through TaldaLiaSDK.
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();

    /** Null means the platform's resources are used. */
    Resources onProxyGetResource();

    /** Null means the platform's service is used. */
    Object onProxyGetSystemService(String name);
}
