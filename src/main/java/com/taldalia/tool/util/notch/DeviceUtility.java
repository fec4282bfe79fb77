package com.taldalia.tool.util.notch;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen measures of AdapterManager's activity, in pixels.
 */
public class DeviceUtility {

    private static Display getDisplay() {
        return AdapterManager.getActivity().getWindowManager().getDefaultDisplay();
    }

    /**
     * The panel's own size, from the display mode, in its natural orientation.
     */
    public static Point getScreenSize() {
        Display.Mode mode = getDisplay().getMode();
        return new Point(mode.getPhysicalWidth(), mode.getPhysicalHeight());
    }

    /**
     * The full size the system draws, which is what a screenshot holds: smaller than the panel
     * when the system hides the notch strip.
     */
    public static Point getScreenShotSize() {
        Point point = new Point();
        getDisplay().getRealSize(point);
        return point;
    }

    /**
     * The activity's display size in the current orientation; null without an activity.
     */
    public static Point getScreenDisplaySize() {
        Activity activity = AdapterManager.getActivity();
        if (activity == null) {
            return null;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight() {
        Activity activity = AdapterManager.getActivity();
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation() {
        return AdapterManager.getActivity().getResources().getConfiguration().orientation;
    }

    /**
     * The display's rotation, one of Surface.ROTATION_0, _90, _180 and _270.
     */
    public static int getDirectionCode() {
        return getDisplay().getRotation();
    }
}
