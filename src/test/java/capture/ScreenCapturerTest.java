package capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceView;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenCapturerTest {
  private final List<Bitmap> got = new ArrayList<>();

  private Activity start(boolean withSurface) {
    RuntimeEnvironment.getApplication()
        .registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
    FrameLayout root = new FrameLayout(c.get());
    root.addView(new TextView(c.get()));
    if (withSurface) root.addView(new SurfaceView(c.get()));
    c.get().setContentView(root);
    return c.start().resume().visible().get();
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
}
