package com.taldalia.sdk;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the SDK's events to every listener; this is how the game and the channel learn results.
 */
public class EventHandler {

    /** Login checked by the TaldaLia server: objParams is the UToken on success. */
    public static final int LOGIN_RESULT = 991001;
    public static final int SWITCH_ACCOUNT = 991003;
    public static final int PRIVACY_AGREED = 991004;
    /** After the privacy agreement: the channel may start its own SDK. */
    public static final int POST_INIT = 991005;
    public static final int BACKGROUND = 991009;
    public static final int FOREGROUND = 991010;
    /** Result of IUser.extendedFunctionInterface: objParams is the function's code. */
    public static final int EXTENDED_FUNCTION_RESULT = 991011;

    private static EventHandler instance;

    private final Map<String, IEventListener> listeners = new LinkedHashMap<>();

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }

    /** A later listener under the same name replaces the earlier one. */
    public void addListener(IEventListener listener, String name) {
        listeners.put(name, listener);
    }

    public void onEvent(Context context, int code, boolean success, String strParams, Object objParams) {
        TaldaLiaLog.d("onEvent code=" + code + " success=" + success + " strParams=" + strParams);
        // A copy, so a listener may add listeners while the event is handed out.
        for (IEventListener listener : new ArrayList<>(listeners.values())) {
            listener.onEvent(context, code, success, strParams, objParams);
        }
    }

    public void makeCallLog(String call) {
        TaldaLiaLog.d("call: " + call);
    }
}
