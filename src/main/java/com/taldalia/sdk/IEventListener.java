/*
 * Receives every event EventHandler.onEvent hands out, keyed by name in EventHandler.
 */
package com.taldalia.sdk;

import android.content.Context;

public interface IEventListener {

    void onEvent(Context context, int code, boolean success, String strParams, Object objParams);
}
