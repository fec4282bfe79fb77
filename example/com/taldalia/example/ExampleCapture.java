/*
 * Runs the capture code under Robolectric and prints the result of each capture, either the
 * bitmap's size or null. Three activities are started in turn, and
 * ActivityTracker.shouldCaptureSurfaceOnly decides whether each capture is merged or surface-only:
 * it is true for any activity other than the last resumed one. An UpdateGameInfoCallback is then
 * fed three replies and one error.
 */
package com.taldalia.example;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import capture.ActivityTracker;
import capture.ScreenCapturer;
import capture.UpdateGameInfoCallback;
import com.sy.core.recordutil.SYScreenSnapshots$UpdateGameInfoListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Plays the screen-snapshot SDK's caller: captures activities, feeds replies, prints results. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExampleCapture {
  @Test
  public void run() {
    // Registration has to come before the first start, or no resume is tracked and every capture
    // counts as surface-only.
    RuntimeEnvironment.getApplication()
        .registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    Activity plain = start(false);
    new ScreenCapturer().captureActivity(plain, b -> print("no SurfaceView", b));
    Activity game = start(true);
    new ScreenCapturer().captureActivity(game, b -> print("SurfaceView, merged", b));
    // Resuming another activity moves ActivityTracker.currentActivity off game, so the next
    // capture of game takes the surface-only path.
    start(false);
    new ScreenCapturer().captureActivity(game, b -> print("SurfaceView, surface only", b));

    UpdateGameInfoCallback reply =
        new UpdateGameInfoCallback(
            new SYScreenSnapshots$UpdateGameInfoListener(
                "{\"role\":\"Mage\",\"lv\":3}",
                msg -> System.out.println("ErrorListener.onFailure: " + msg)));
    // Each reply is printed before it is fed in, so the ErrorListener's output that follows can be
    // matched to it.
    for (String r : new String[] {"{\"code\":0,\"message\":\"ok\"}",
        "{\"code\":5,\"message\":\"bad sign\"}", "<html>busy</html>"}) {
      System.out.println("reply " + r);
      reply.onResponse(r);
    }
    System.out.println("error timeout");
    reply.onError("timeout");
  }

  /**
   * The view tree is built before start/resume, so the content is in place when the activity
   * becomes current.
   */
  private static Activity start(boolean withSurface) {
    ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
    FrameLayout root = new FrameLayout(c.get());
    TextView text = new TextView(c.get());
    text.setText("score 120");
    root.addView(text);
    if (withSurface) root.addView(new SurfaceView(c.get()));
    c.get().setContentView(root);
    return c.start().resume().visible().get();
  }

  private static void print(String what, Bitmap b) {
    System.out.println("capture (" + what + "): "
        + (b == null ? "null (no surface PixelCopy can copy under Robolectric)" : b.getWidth() + "x" + b.getHeight()));
  }
}
