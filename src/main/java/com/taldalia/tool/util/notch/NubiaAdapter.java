/*
 * Reports notch presence, height, height ratio and notch rectangles for devices whose Build.MODEL
 * contains one fixed model string, using screen metrics from DeviceUtility. The notch height is
 * taken to be the status bar height. getNotchRects chains isSupportNotch, isHideNotch and
 * getNotchHeigth, and returns an empty list as soon as any check fails. In portrait it yields one
 * rect centred at the top; otherwise it yields two rects, one at each side edge.
 */
package com.taldalia.tool.util.notch;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NubiaAdapter extends DeviceAdapter {

    @Override
    public boolean isSupportNotch() {
        return Build.MODEL.contains("NX606J");
    }

    @Override
    public boolean isHideNotch() {
        Point realSize = DeviceUtility.getScreenSize();
        Point fakeSize = DeviceUtility.getScreenShotSize();
        int realMax = realSize.x > realSize.y ? realSize.x : realSize.y;
        int fakeMax = fakeSize.x > fakeSize.y ? fakeSize.x : fakeSize.y;
        int statusBarHeight = DeviceUtility.getStatusBarHeight();
        int offset = realMax - fakeMax;
        // The notch counts as hidden when the real long side exceeds the screenshot long side by
        // the status bar height, give or take one pixel; e.g. 2280 vs 2200 with an 80 px bar gives
        // offset 80, so it is hidden.
        return (offset == statusBarHeight || offset == statusBarHeight + 1 || offset == statusBarHeight - 1);
    }

    @Override
    public int getNotchHeigth() {

        if (!isSupportNotch()) {
            return 0;
        }
        return DeviceUtility.getStatusBarHeight();


    }

    @Override
    public float getNotchHeightRatio() {
        int notchHeigth = getNotchHeigth();
        if (notchHeigth <= 0) {
            return 0f;
        }
        int screenHeight = 0;
        Point realSize = DeviceUtility.getScreenDisplaySize();
        if (realSize != null) {
            screenHeight = realSize.x > realSize.y ? realSize.x : realSize.y;
        }
        if (screenHeight <= 0) {
            return 0f;
        }
        // Example: notch 80 on a 2280 long side gives about 0.035; the min caps the ratio at 1.
        return Math.min(1, (notchHeigth * 1.0f) / screenHeight);
    }

    @Override
    public List<Rect> getNotchRects() {
        List<Rect> notchRectList = new ArrayList<>();
        // 是否有刘海屏
        if (!isSupportNotch()) {
            return notchRectList;
        }
        // 可能隐藏了刘海区
        if (isHideNotch()) {
            return notchRectList;
        }
        Point realSize = DeviceUtility.getScreenDisplaySize();
        if (realSize == null) {
            return notchRectList;
        }

        int screenWidth = realSize.x;
        int screenHeight = realSize.y;

        // 刘海宽度按高度的 6 倍估算
        int notchHeight = getNotchHeigth();
        // Example: height 80 gives width 480, which is then clamped to the screen width.
        int notchWidth = notchHeight * 6;
        notchWidth = Math.max(0, notchWidth);
        notchWidth = Math.min(screenWidth, notchWidth);
        if (notchHeight <= 0) {
            return notchRectList;
        }

        if (DeviceUtility.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Example: width 1080 and notch 480 give startX 300 and stopX 780, so the rect is
            // (300, 0, 780, 80).
            int startX = Math.max(0, (screenWidth - notchWidth) / 2);
            int stopX = notchWidth > 0 ? Math.min(screenWidth, startX + notchWidth) : screenWidth;
            Rect rect = new Rect(startX, 0, stopX, notchHeight);

            notchRectList.add(rect);
        } else {
            // The notch is centred along the shorter side. Both edges get a rect because only the
            // orientation is checked, not which way the screen is rotated.
            int startY = Math.max(0, (Math.min(screenWidth, screenHeight) - notchWidth) / 2);
            int stopY = notchWidth > 0 ? Math.min(Math.min(screenWidth, screenHeight), startY + notchWidth) :
                    Math.min(screenWidth, screenHeight);

            Rect leftRect = new Rect(0, startY, notchHeight, stopY);
            notchRectList.add(leftRect);

            Rect rightRect = new Rect(screenWidth - notchHeight, startY, screenWidth, stopY);
            notchRectList.add(rightRect);
        }
        return notchRectList;
    }

}
