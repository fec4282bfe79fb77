/*
 * Exposes device queries and picker actions to Unity as static methods that each take a string and
 * return a string. The synchronous queries (root, notch, orientation, home bar, resolution) call
 * the TaldaLiaTools singleton with UnityPlayer.currentActivity. They encode the answer as "1"/"0",
 * a number string or a JSON object. The asynchronous ones return null at once and deliver their
 * result later through Utils.sendMsgToUnity, which forwards to the Callback stored by init. init
 * must therefore run before any asynchronous call, or those results are built and then dropped.
 */
package com.taldalia.sytools;

import android.view.Surface;

import com.taldalia.tool.TaldaLiaTools;
import com.taldalia.tool.bean.RectangleInfo;
import com.taldalia.tool.listener.ResultListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class Bridge {
    /**
     * Stores the callback in the shared static Utils.cb, where every sendMsgToUnity overload reads
     * it; a later call replaces it, and passing null discards all later asynchronous results.
     */
    public static void init(Callback cb) {
        Utils.log("init");
        Utils.cb = cb;
    }

    /**
     * Maps true to "1" and false to "0"; params is not read here or by any other synchronous query
     * in this class.
     */
    public static String isRoot(String params) {
        return TaldaLiaTools.getInstance().checkRoot(UnityPlayer.currentActivity) ? "1" : "0";
    }

    public static String isNotchScreen(String params) {
        return TaldaLiaTools.getInstance().isNotchScreen(UnityPlayer.currentActivity) ? "1" : "0";
    }

    /**
     * The height is returned as a decimal string, and it is "0" when no notch adapter could be
     * created.
     */
    public static String notchHeight(String params) {
        return String.valueOf(TaldaLiaTools.getInstance().getNotchHeight(UnityPlayer.currentActivity));
    }

    /**
     * The float goes through String.valueOf, so a missing adapter or a zero notch height comes
     * back as "0.0" rather than "0".
     */
    public static String notchHeightRatio(String params) {
        return String.valueOf(TaldaLiaTools.getInstance().getNotchHeightRatio(UnityPlayer.currentActivity));
    }

    /**
     * Builds an object with keys x, y, width and height for the first cutout. Found values are
     * stored as strings, while the no-notch case stores the number 0, so callers must accept both
     * types.
     */
    public static String notchRect(String params) {
        JSONObject notchRect = new JSONObject();
        try {
            // Null here covers three cases: no adapter, a notch height of zero or less, or an
            // empty cutout list.
            RectangleInfo rectangle = TaldaLiaTools.getInstance().getNotchCutoutRects(UnityPlayer.currentActivity);
            if (rectangle != null) {
                notchRect.put("x", String.valueOf(rectangle.getX()));
                notchRect.put("y", String.valueOf(rectangle.getY()));
                notchRect.put("width", String.valueOf(rectangle.getWidth()));
                notchRect.put("height", String.valueOf(rectangle.getHeight()));
            } else {
                notchRect.put("x", 0);
                notchRect.put("y", 0);
                notchRect.put("width", 0);
                notchRect.put("height", 0);
            }
        } catch (Exception e) {
            // A JSONException stops filling the object, and whatever keys were put so far are
            // still returned.
            e.printStackTrace();
        }
        return notchRect.toString();
    }

    /**
     * Same shape and the same string-or-number rule as notchRect, but filled from the adapter's
     * area ratios, which get none of the centre-line widening applied to notchRect's rectangle.
     */
    public static String notchRectRatio(String params) {
        JSONObject notchRect = new JSONObject();
        try {
            RectangleInfo rectangle = TaldaLiaTools.getInstance().getNotchCutoutAreaRatio(UnityPlayer.currentActivity);
            if (rectangle != null) {
                notchRect.put("x", String.valueOf(rectangle.getX()));
                notchRect.put("y", String.valueOf(rectangle.getY()));
                notchRect.put("width", String.valueOf(rectangle.getWidth()));
                notchRect.put("height", String.valueOf(rectangle.getHeight()));
            } else {
                notchRect.put("x", 0);
                notchRect.put("y", 0);
                notchRect.put("width", 0);
                notchRect.put("height", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notchRect.toString();
    }

    /**
     * Maps Surface rotation constants to names: ROTATION_180 to "down", ROTATION_270 to "left" and
     * ROTATION_90 to "right"; ROTATION_0 and any unexpected value fall back to "up".
     */
    public static String screenOrientation(String params) {
        String screenOrientation;
        int screenDirection = TaldaLiaTools.getInstance().getScreenDirection(UnityPlayer.currentActivity);
        if (screenDirection == Surface.ROTATION_180) {
            screenOrientation = "down";
        } else if (screenDirection == Surface.ROTATION_270) {
            screenOrientation = "left";
        } else if (screenDirection == Surface.ROTATION_90) {
            screenOrientation = "right";
        } else{
            screenOrientation = "up";
        }
        return screenOrientation;
    }

    public static String homeIndicatorHeight(String params) {
        // Returns "0" when no adapter exists; otherwise this is the adapter's value, with no notch
        // check.
        return String.valueOf(TaldaLiaTools.getInstance().getBottomHomeBarHeight(UnityPlayer.currentActivity));
    }

    public static String homeIndicatorHeightRatio(String params) {
        return String.valueOf(TaldaLiaTools.getInstance().getBottomHomeBarHeightRatio(UnityPlayer.currentActivity));
    }

    /**
     * Parses the "WxH" string from getCurrentResolution into a JSON object whose width and height
     * are strings.
     */
    public static String screenResolution(String params) {
        String currentResolution = TaldaLiaTools.getInstance().getCurrentResolution(UnityPlayer.currentActivity);
        String[] strArray;
        String width = "";
        String height = "";
        if (currentResolution != null && currentResolution.contains("x")) {
            // For example, "1080x2400" yields width "1080" and height "2400", and the "0x0"
            // fallback yields "0" and "0". A string without "x", or one like "1080x" that splits
            // into a single part, leaves both fields empty.
            strArray = currentResolution.split("x");
            if(strArray.length == 2){
                width = strArray[0].trim();
                height = strArray[1].trim();
            }
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("width", width);
            jsonObj.put("height", height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    public static String getInstalledPackages(String params) {
        // The package list is sent as the data field of a message named getInstalledPackages with
        // no result flag, and the method itself returns null.
        Utils.sendMsgToUnity("getInstalledPackages", TaldaLiaTools.getInstance().getInstalledPackages(UnityPlayer.currentActivity));

        return null;
    }

    public static String pickFromGallery(String params) {
        Utils.log("pickFromGallery");
        // Opens the picker on the current activity, so that activity must forward its results to
        // TaldaLiaTools. The answer reaches Unity later as a pickFromGallery message.
        TaldaLiaTools.getInstance().pickFromGallery(UnityPlayer.currentActivity, new ResultListener() {
            @Override
            public void onResult(int code, String data) {
                Utils.log("pickFromGallery code : " + code + "  data : " + data);
                // Any code other than success or fail is only logged, and Unity then receives no
                // message for this pick.
                if (code == TaldaLiaTools.CODE_RESULT_SUCCESS){
                    // 选择照片成功回调
                    Utils.sendMsgToUnity("pickFromGallery", true, data);
                } else if (code == TaldaLiaTools.CODE_RESULT_FAIL){
                    // 选择照片失败回调
                    Utils.sendMsgToUnity("pickFromGallery", false, data);
                }
            }
        });

        return null;
    }

    //获取设备机型评级
    public static String getDeviceScore(String params) {
        // params is passed through unchanged; an empty string makes TaldaLiaTools use its default
        // tier.
        TaldaLiaTools.getInstance().getDeviceScore(UnityPlayer.currentActivity, params, new ResultListener() {
            @Override
            public void onResult(int code, String data) {
                // Every code except CODE_RESULT_SUCCESS, including unknown ones, is reported to
                // Unity as result false.
                Utils.sendMsgToUnity("getDeviceScore", code == TaldaLiaTools.CODE_RESULT_SUCCESS, data);
            }
        });
        return null;
    }
}
