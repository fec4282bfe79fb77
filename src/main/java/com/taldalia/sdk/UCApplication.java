/*
 * Channel-specific IApplicationListener whose hooks mostly only log or do nothing. It keeps the
 * base context from onProxyAttachBaseContext in a static field. It returns null for resource and
 * system-service lookups, supplying no replacements.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.taldalia.sdk.log.TaldaLiaLog;

public class UCApplication implements IApplicationListener {

    private boolean inited=false;
    private static Context mContext;
    @Override
    public void onProxyCreate() {
        TaldaLiaLog.d("TaldaLiaApplication onProxyCreate...");
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        mContext = base;
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyTerminate() {

    }

    /**
     * Public static holder for UC SDK parameters; nothing in this class assigns it.
     */
    public static cn.gundam.sdk.shell.param.SDKParams ucsdkParams;

    @Override
    public Resources onProxyGetResource(){
        return null;
    }
    @Override
    public Object onProxyGetSystemService(String name){
        return null;
    }
}
