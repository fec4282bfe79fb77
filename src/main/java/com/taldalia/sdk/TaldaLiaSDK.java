/*
 * Holds the SDK's process-wide state in a lazily created singleton: the config from assets, the
 * channel's application proxy, the game activity, its lifecycle callback and the last login token.
 * The Application must call onAppAttachBaseContext before anything reads the config, because the
 * config getters, the channel ID parsers and post all read developInfo. onAppCreate then registers
 * lifecycle forwarding, which reaches activityCallback only for the activity passed to setContext.
 * Login and pay-sign requests POST a form body to TALDALIA_SERVER_URL on a new thread and post the
 * outcome back to the main looper.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.AssetsUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK core: the Application's proxy, the game's activity and its lifecycle, the channel's
 * config, and the TaldaLia server (login token, pay sign). Results reach the game through
 * EventHandler.
 */
public class TaldaLiaSDK {

    private static TaldaLiaSDK instance;

    /**
     * Null until onAppAttachBaseContext. Before that, every config read throws
     * NullPointerException.
     */
    private SDKParams developInfo;
    /**
     * Set only when attach succeeds, so each proxy call checks for null first.
     */
    private IApplicationListener applicationListener;
    private Activity context;
    /**
     * Lifecycle forwarding is skipped while this is null.
     */
    private IActivityCallback activityCallback;
    /**
     * Replaced only by a successful login, so a failed login leaves the previous token in place.
     */
    private UToken tokenData;

    private TaldaLiaSDK() {
    }

    public static TaldaLiaSDK getInstance() {
        if (instance == null) {
            instance = new TaldaLiaSDK();
        }
        return instance;
    }

    /**
     * Reads the config and creates the channel's application proxy it names.
     */
    public void onAppAttachBaseContext(Application application, Context base) throws IOException, ReflectiveOperationException {
        developInfo = AssetsUtils.getInstance().getFromAssets(base);
        String proxyName = developInfo.getString("TALDALIA_APPLICATION_PROXY_NAME");
        TaldaLiaLog.d("application proxy=" + proxyName);
        // Class.forName throws NullPointerException if the key is absent. The class needs an
        // accessible no-arg constructor; otherwise a ReflectiveOperationException reaches the
        // Application.
        applicationListener = (IApplicationListener) Class.forName(proxyName).getDeclaredConstructor().newInstance();
        applicationListener.onProxyAttachBaseContext(base);
    }

    /**
     * Each call registers another set of lifecycle callbacks, so this belongs once per process,
     * after attach.
     */
    public void onAppCreate(Application application) {
        if (applicationListener != null) {
            applicationListener.onProxyCreate();
        }
        // The stored callback follows only the game's activity, the one handed to setContext.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (isGameActivity(activity)) {
                    activityCallback.onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isGameActivity(activity)) {
                    activityCallback.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isGameActivity(activity)) {
                    activityCallback.onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isGameActivity(activity)) {
                    activityCallback.onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isGameActivity(activity)) {
                    activityCallback.onDestroy();
                }
            }
        });
    }

    /**
     * Both conditions are needed. A PrivacyActivity started over MainAct fails the identity check,
     * so its pause or stop is never forwarded.
     */
    private boolean isGameActivity(Activity activity) {
        return activityCallback != null && activity == context;
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        if (applicationListener != null) {
            applicationListener.onProxyConfigurationChanged(newConfig);
        }
    }

    public void onTerminate() {
        if (applicationListener != null) {
            applicationListener.onProxyTerminate();
        }
    }

    /** Null lets the Application answer with the platform's resources. */
    public Resources onAppgetResources() {
        return applicationListener == null ? null : applicationListener.onProxyGetResource();
    }

    /** Null lets the Application answer with the platform's service. */
    public Object onAppgetSystemService(String name) {
        return applicationListener == null ? null : applicationListener.onProxyGetSystemService(name);
    }

    /** The game's activity hands itself to the SDK here. */
    public void setContext(Activity activity) {
        context = activity;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getChannelInfo() {
        return developInfo;
    }

    public int getCurrChannelId() {
        // Throws NumberFormatException when TALDALIA_CHANNELID is absent or not numeric.
        return Integer.parseInt(developInfo.getString("TALDALIA_CHANNELID"));
    }

    public int getSubChannelId() {
        return Integer.parseInt(developInfo.getString("TALDALIA_SUBCHANNELID"));
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    public UToken getUToken() {
        return tokenData;
    }

    /** The channel's result reaches the game as event code. */
    public void onResult(int code, String msg) {
        // success is always true and objParams is null, so code alone tells listeners what
        // happened.
        EventHandler.getInstance().onEvent(context, code, true, msg, null);
    }

    public void onSwitchAccount() {
        EventHandler.getInstance().onEvent(context, EventHandler.SWITCH_ACCOUNT, true, null, null);
    }

    /** Reaches the game as EXTENDED_FUNCTION_RESULT, with the function's code as objParams. */
    public void onExtendedFunctionInterfaceResult(int code, boolean success, String msg) {
        // code is boxed into an Integer and passed as objParams.
        EventHandler.getInstance().onEvent(context, EventHandler.EXTENDED_FUNCTION_RESULT, success, msg, code);
    }

    /**
     * The TaldaLia server checks the channel's sid and answers with the UToken; the result reaches
     * the game as LOGIN_RESULT on the main thread.
     */
    public void onLoginResult(final String sid) {
        // Insertion order fixes the body as channelID=…&subChannelID=…&extension=<sid>.
        final Map<String, String> params = new LinkedHashMap<>();
        // The channel IDs are parsed on the caller's thread, so a config error throws there
        // instead of becoming a failed LOGIN_RESULT.
        params.put("channelID", "" + getCurrChannelId());
        params.put("subChannelID", "" + getSubChannelId());
        params.put("extension", sid);
        // The request runs on a new thread because Android forbids network I/O on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UToken token = null;
                boolean suc = false;
                String strParams;
                try {
                    // A network error, a non-JSON reply, or a null sid (URLEncoder throws) all
                    // land in the catch. There strParams becomes the exception's text and suc
                    // stays false.
                    JSONObject reply = new JSONObject(post("/user/getToken", params));
                    token = new UToken(reply);
                    // Success carries the reply's data, failure the server's message.
                    strParams = token.isSuc() ? reply.getJSONObject("data").toString() : reply.optString("msg");
                    suc = token.isSuc();
                } catch (Exception e) {
                    strParams = e.toString();
                }
                final UToken result = suc ? token : null;
                final String eventParams = strParams;
                // tokenData and every listener are updated on the main thread. Callers on
                // Robolectric have to run the main looper to see them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // tokenData is stored before dispatch, so a listener calling getUToken
                            // on LOGIN_RESULT already gets the new token.
                            tokenData = result;
                        }
                        EventHandler.getInstance().onEvent(context, EventHandler.LOGIN_RESULT, result != null, eventParams, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the TaldaLia server to sign the order; the raw reply ("" when the server could not be
     * reached) reaches the callback on the main thread.
     */
    public void startSignTask(final Map<String, String> params, final IGetPaySign callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    // Only IOException is caught here. A connection or HTTP error status turns
                    // into an empty reply.
                    reply = post("/pay/getSign", params);
                } catch (IOException e) {
                    TaldaLiaLog.e("startSignTask: " + e);
                    reply = "";
                }
                final String result = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback always runs on the main thread, whether or not the request
                        // succeeded.
                        callback.onGetPaySignResult(result);
                    }
                });
            }
        }).start();
    }

    /** POSTs params form-encoded to the TaldaLia server and returns the reply's body. */
    private String post(String path, Map<String, String> params) throws IOException {
        // The body is form-encoded in UTF-8. For example, {channelID=5, extension="a b"} becomes
        // "channelID=5&extension=a+b", since URLEncoder turns a space into '+'.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // The path is appended to the configured base URL, as in
        // <TALDALIA_SERVER_URL>/user/getToken.
        HttpURLConnection conn = (HttpURLConnection) new URL(developInfo.getString("TALDALIA_SERVER_URL") + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            // setDoOutput(true) is required before getOutputStream can send the body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getInputStream throws IOException on an HTTP error status, so an error body is never
            // returned as the reply.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // disconnect runs in finally, so the connection is released on success and on every
            // exception.
            conn.disconnect();
        }
    }
}
