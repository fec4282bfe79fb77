package com.taldalia.tool.bean;

import android.graphics.Rect;

/**
 * A rectangle as x, y, width and height, in pixels or, for the ratio rectangle, as fractions of
 * the screen.
 */
public class RectangleInfo {
    private float x;
    private float y;
    private float width;
    private float height;

    public RectangleInfo(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static RectangleInfo fromRect(Rect rect) {
        return new RectangleInfo(rect.left, rect.top, rect.width(), rect.height());
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }
}
