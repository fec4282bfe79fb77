package capture;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the activity the user sees, for ScreenCapturer. The caller registers it with
 * application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance()).
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

  private static final ActivityTracker INSTANCE = new ActivityTracker();

  // The last resumed activity, until it is destroyed.
  public Activity currentActivity;

  public static ActivityTracker getInstance() {
    return INSTANCE;
  }

  // ScreenCapturer merges the views of currentActivity over the surface, so only the current
  // activity is merged; any other activity (not resumed, or not tracked) gets its surface alone.
  public boolean shouldCaptureSurfaceOnly(Activity activity) {
    return activity != currentActivity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
