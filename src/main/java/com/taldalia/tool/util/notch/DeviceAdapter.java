package com.taldalia.tool.util.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;

import com.taldalia.tool.bean.RectangleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Notch and screen answers for the current device. Create picks NubiaAdapter for the Nubia NX606J,
 * whose notch the platform does not report; any other device answers from the display's cutout.
 */
public abstract class DeviceAdapter {

    public static DeviceAdapter Create() {
        if ("nubia".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.contains("NX606J")) {
            return new NubiaAdapter();
        }
        return new CutoutAdapter();
    }

    public abstract boolean isSupportNotch();

    public abstract boolean isHideNotch();

    public abstract int getNotchHeigth();

    public abstract List<Rect> getNotchRects();

    /**
     * The notch height over the screen's long side, capped at 1; 0 without a notch.
     */
    public float getNotchHeightRatio() {
        int notchHeigth = getNotchHeigth();
        Point size = DeviceUtility.getScreenDisplaySize();
        if (notchHeigth <= 0 || size == null || Math.max(size.x, size.y) <= 0) {
            return 0f;
        }
        return Math.min(1, (notchHeigth * 1.0f) / Math.max(size.x, size.y));
    }

    /**
     * The first notch rectangle as fractions of the screen's width and height; null without one.
     */
    public RectangleInfo getNotchAreaRatio() {
        List<Rect> rects = getNotchRects();
        Point size = DeviceUtility.getScreenDisplaySize();
        if (rects.isEmpty() || size == null || size.x <= 0 || size.y <= 0) {
            return null;
        }
        Rect rect = rects.get(0);
        return new RectangleInfo(rect.left * 1.0f / size.x, rect.top * 1.0f / size.y,
                rect.width() * 1.0f / size.x, rect.height() * 1.0f / size.y);
    }

    /**
     * The resolution the system draws at.
     */
    public Point getCurrentResolution() {
        return DeviceUtility.getScreenShotSize();
    }

    /**
     * The bottom strip the system keeps for its navigation or home bar: the display's full height
     * less the height it gives apps.
     */
    public int getBottomHomeBarHeight() {
        Display display = AdapterManager.getActivity().getWindowManager().getDefaultDisplay();
        Point appSize = new Point();
        display.getSize(appSize);
        return Math.max(0, DeviceUtility.getScreenShotSize().y - appSize.y);
    }

    /**
     * The bottom bar height over the screen height, capped at 1.
     */
    public float getBottomHomeBarHeightRatio() {
        Point size = DeviceUtility.getScreenDisplaySize();
        if (size == null || size.y <= 0) {
            return 0f;
        }
        return Math.min(1, (getBottomHomeBarHeight() * 1.0f) / size.y);
    }

    /**
     * Any device but the NX606J: the display's cutout (API 29+) gives the notch.
     */
    private static class CutoutAdapter extends DeviceAdapter {

        private DisplayCutout getCutout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return null;
            }
            return AdapterManager.getActivity().getWindowManager().getDefaultDisplay().getCutout();
        }

        @Override
        public boolean isSupportNotch() {
            DisplayCutout cutout = getCutout();
            return cutout != null && !cutout.getBoundingRects().isEmpty();
        }

        /**
         * A cutout the user hides is no longer reported by the display, so a reported one is shown.
         */
        @Override
        public boolean isHideNotch() {
            return false;
        }

        /**
         * The deepest of the cutout's safe insets, whichever edge the notch is on.
         */
        @Override
        public int getNotchHeigth() {
            if (!isSupportNotch()) {
                return 0;
            }
            DisplayCutout cutout = getCutout();
            return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                    Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
        }

        @Override
        public List<Rect> getNotchRects() {
            if (!isSupportNotch() || isHideNotch()) {
                return new ArrayList<>();
            }
            return new ArrayList<>(getCutout().getBoundingRects());
        }
    }
}
