/*
 * Application subclass that forwards process lifecycle events to the TaldaLiaSDK singleton and
 * turns activity start and stop counts into foreground and background events. attachBaseContext
 * loads assets and attaches the SDK, the log monitor and the plugins before onCreate runs.
 * onCreate then publishes the static instance and registers the activity callbacks. Resource and
 * system-service lookups take the SDK's value when it is non-null, otherwise the platform default.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.log.MonitorLog;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.AssetsUtils;

public class TaldaLiaApplication extends Application {

    private static TaldaLiaApplication instance;
    private static int activityCount=0;

    /**
     * Throws before onCreate has stored the instance, for example if called from
     * attachBaseContext.
     */
    public static TaldaLiaApplication getInstance() {
        if (instance == null) {
            throw new NullPointerException("TaldaLiaApplication 尚未初始化");
        }
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.d("TaldaLiaSDK", "TaldaLiaApplication instance = " + instance);
        TaldaLiaSDK.getInstance().onAppCreate(this);
        // activityCount tracks started minus stopped activities. Example: A starts (1), B starts
        // (2), A stops (1, no event), B stops (0), and only the last stop sends BACKGROUND.
        // FOREGROUND is sent on every resume, not only when returning from the background.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                TaldaLiaLog.d("回到前台，此时的ActivityCount="+activityCount);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                TaldaLiaLog.d("回到后台，此时的ActivityCount="+activityCount);
                if(activityCount==0){
                    TaldaLiaLog.d("执行到发送切换到后台监听......");
                    EventHandler.getInstance().onEvent(activity,EventHandler.BACKGROUND,true,null,null);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                TaldaLiaLog.d("onActivityResumed");
                EventHandler.getInstance().onEvent(activity,EventHandler.FOREGROUND,true,null,null);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assets are read before the SDK attach call; any exception from these three steps is
        // logged and swallowed, so startup continues.
        try {
            Log.d("TaldaLiaSDK", "base=" + base + "------this=" + this);
            AssetsUtils.getInstance().getFromAssets(base);
            TaldaLiaSDK.getInstance().onAppAttachBaseContext(this, base);
            MonitorLog.onAppAttach(base);
        } catch (Exception e) {
            Log.d("TaldaLiaSDK", "exception=" + e);
        }
        // Outside the try, so plugins are attached even if an earlier step threw.
        TaldaLiaPlugins.getInstance().onAppAttach(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Log.d("TaldaLiaSDK", "newConfig=" + newConfig);
            TaldaLiaSDK.getInstance().onAppConfigurationChanged(this, newConfig);
        } catch (Exception e) {
            Log.d("TaldaLiaSDK", "exception=" + e);
        }
    }

    @Override
    public void onTerminate() {
        // The SDK is terminated before the framework's own onTerminate.
        TaldaLiaSDK.getInstance().onTerminate();
        super.onTerminate();
    }


    @Override
    public Resources getResources() {
        // Calls the SDK hook twice, once to test for null and once for the value; a null result
        // falls back to the platform's resources.
        return TaldaLiaSDK.getInstance().onAppgetResources() != null ?
                TaldaLiaSDK.getInstance().onAppgetResources() :
                super.getResources();
    }

    @Override
    public Object getSystemService(String name) {
        return TaldaLiaSDK.getInstance().onAppgetSystemService(name) != null ?
                TaldaLiaSDK.getInstance().onAppgetSystemService(name) :
                super.getSystemService(name);
    }

}
