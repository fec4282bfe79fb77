/*
 * Holds the shared Unity callback and logging helpers that can be switched off by one flag. The
 * three sendMsgToUnity overloads build a JSON object with methodName plus result and/or data, log
 * it, and pass its string form to cb.onMsg. When cb is null, the message is still built and logged
 * but is then discarded.
 */
package com.taldalia.sytools;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Set by Bridge.init and read by every sendMsgToUnity overload; while it is null, messages
     * never leave this class.
     */
    public static Callback cb;
    private static boolean _IsLog = true;//是否打印Log
    private static String _Tag = "SY Tools";

    public static void showLog() {
        _IsLog = true;
    }

    public static void log(String msg) {
        if (!_IsLog) {
            return;
        }
        Log.d(_Tag, msg);
    }

    public static void warring(String msg) {
        if (!_IsLog) {
            return;
        }
        Log.w(_Tag, msg);
    }

    public static void error(String msg) {
        if (!_IsLog) {
            return;
        }
        Log.e(_Tag, msg);
    }

    /**
     * Produces, for example, {"methodName":"x","result":true}. A JSONException is only logged, and
     * the callback is not called.
     */
    public static void sendMsgToUnity(String methodName, boolean result) {
        JSONObject jsonObj = new JSONObject();
        Utils.log("sendMsgToUnity method : " + methodName + " result : " + result);
        try {
            jsonObj.put("methodName", methodName);
            jsonObj.put("result", result);
            if (cb != null) {
                Utils.log("onMsg : " + jsonObj.toString());
                cb.onMsg(jsonObj.toString());
                Utils.log("onMsg end");
            }
        } catch (JSONException err) {
            Utils.error(err.toString());
        }
    }

    /**
     * org.json's put removes the key when given a null value, so a null data gives a message with
     * no data field at all.
     */
    public static void sendMsgToUnity(String methodName, boolean result, String data) {
        JSONObject jsonObj = new JSONObject();
        Utils.log("sendMsgToUnity method : " + methodName + " result : " + result  + " data : " + data);
        try {
            jsonObj.put("methodName", methodName);
            jsonObj.put("result", result);
            jsonObj.put("data", data);
            if (cb != null) {
                Utils.log("onMsg : " + jsonObj.toString());
                cb.onMsg(jsonObj.toString());
                Utils.log("onMsg end");
            }
        } catch (JSONException err) {
            Utils.error(err.toString());
        }
    }

    /**
     * Omits the result flag; the payload alone is sent, as with the installed package list.
     */
    public static void sendMsgToUnity(String methodName, String data) {
        JSONObject jsonObj = new JSONObject();
        Utils.log("sendMsgToUnity method : " + methodName + " data : " + data);
        try {
            jsonObj.put("methodName", methodName);
            jsonObj.put("data", data);
            if (cb != null) {
                Utils.log("onMsg : " + jsonObj.toString());
                cb.onMsg(jsonObj.toString());
                Utils.log("onMsg end");
            }
        } catch (JSONException err) {
            Utils.error(err.toString());
        }
    }
}
