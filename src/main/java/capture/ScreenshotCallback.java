package capture;

import listener.BitmapCallback;

/** The caller's receiver for ScreenCapturer.captureActivity. */
public interface ScreenshotCallback extends BitmapCallback {}
