package capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenCapturerTest {
  private final List<Bitmap> got = new ArrayList<>();

  private Activity start(boolean withSurface) {
    return start(withSurface ? new SurfaceView(RuntimeEnvironment.getApplication()) : null);
  }

  private Activity start(View game) {
    RuntimeEnvironment.getApplication()
        .registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
    FrameLayout root = new FrameLayout(c.get());
    root.addView(new TextView(c.get()));
    if (game != null) root.addView(game);
    c.get().setContentView(root);
    return c.start().resume().visible().get();
  }

  // A frame whose name holds "SurfaceView" but is none.
  static class SurfaceViewFrame extends FrameLayout {
    SurfaceViewFrame(Context context) {
      super(context);
    }
  }

  // A game view drawing into its window's surface, which PixelCopy can copy.
  static class WindowSurfaceView extends SurfaceView {
    WindowSurfaceView(Context context) {
      super(context);
    }

    @Override
    public SurfaceHolder getHolder() {
      return new ShadowSurfaceView.FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
          return getViewRootImpl().mSurface;
        }
      };
    }
  }

  @Test
  public void capturesWindowAtHalfDisplaySize() {
    new ScreenCapturer().captureActivity(start(false), got::add);
    // Robolectric's default display is 320x470.
    assertEquals(160, got.get(0).getWidth());
    assertEquals(235, got.get(0).getHeight());
  }

  @Test
  public void surfaceViewMergedAndSurfaceOnlyReportNullWithoutACopy() {
    Activity a = start(true);
    new ScreenCapturer().captureActivity(a, got::add); // current: merged
    start(false);
    new ScreenCapturer().captureActivity(a, got::add); // not current: surface only
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(null, null), got);
  }

  // Each capture looks for the SurfaceView of its own activity, and only for a real one.
  @Test
  public void laterCaptureWithoutSurfaceViewDrawsItsWindow() {
    ScreenCapturer capturer = new ScreenCapturer();
    capturer.captureActivity(start(true), got::add);
    capturer.captureActivity(start(new SurfaceViewFrame(RuntimeEnvironment.getApplication())), got::add);
    assertNull(got.get(0));
    assertEquals(160, got.get(1).getWidth());
  }

  // Asked from a worker thread, the copy runs later on the main thread. If the activity is gone by
  // then, the caller still hears, with null.
  @Test
  public void copyArrivingAfterTheActivityIsGoneReportsNull() throws Exception {
    Activity a = start(new WindowSurfaceView(RuntimeEnvironment.getApplication()));
    Thread worker = new Thread(() -> new ScreenCapturer().captureActivity(a, got::add));
    worker.start();
    worker.join();
    ActivityTracker.getInstance().onActivityDestroyed(a); // as Android calls it meanwhile
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList((Bitmap) null), got);
  }
}
