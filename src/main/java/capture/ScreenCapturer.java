/*
 * Captures a screenshot of an activity's window and passes it to a callback, with null meaning the
 * capture failed. captureActivity first looks for a SurfaceView in the window and stores it in the
 * surfaceView field. With a SurfaceView, the surface pixels are read with PixelCopy on the main
 * thread, and then either padded to the display size or merged with the drawn view layer. Without
 * one, the decor view is drawn into a bitmap and scaled down to half the display size. Temporary
 * bitmaps are recycled, so the callback receives only the bitmap it is meant to own.
 */
package capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import listener.BitmapCallback;

public final class ScreenCapturer {

  public static ScreenCapturer instance;

  /**
   * Holds the last SurfaceView found by findSurfaceView. It is reassigned on each captureActivity
   * call.
   */
  public SurfaceView surfaceView;

  public final void captureActivity(Activity activity, ScreenshotCallback screenshotCallback) {
    if (activity == null) {
      return;
    }
    View decorView = activity.getWindow().getDecorView();
    // findSurfaceView only assigns when it finds a match and stops once the field is non-null, so
    // the field must be cleared first or an earlier activity's view would be reused.
    surfaceView = null;
    findSurfaceView(decorView);
    if (surfaceView != null) {
      if (ActivityTracker.getInstance().shouldCaptureSurfaceOnly(activity)) {
        // The display width and height are each read in a separate lookup. Each one stays 0 if its
        // lookup throws.
        int fullW = 0;
        try {
          WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
          DisplayMetrics dm = new DisplayMetrics();
          wm.getDefaultDisplay().getMetrics(dm);
          fullW = dm.widthPixels;
        } catch (Exception ignored) {
        }
        // Final copies are needed so the lambda below can capture them.
        final int fullWFinal = fullW;
        int fullH = 0;
        try {
          WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
          DisplayMetrics dm = new DisplayMetrics();
          wm.getDefaultDisplay().getMetrics(dm);
          fullH = dm.heightPixels;
        } catch (Exception ignored) {
        }
        final int fullHFinal = fullH;
        // Draws only the surface content into a bitmap of the display size.
        captureSurfaceView(
            surfaceView,
            bitmap -> {
              if (bitmap == null) {
                screenshotCallback.onBitmap(null);
                return;
              }
              // The surface bitmap is drawn at the origin of a display-sized bitmap, so any area
              // the surface does not cover keeps the new bitmap's initial pixels.
              Bitmap resultBitmap = null;
              try {
                resultBitmap =
                    Bitmap.createBitmap(fullWFinal, fullHFinal, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(bitmap, 0, 0, null);
                screenshotCallback.onBitmap(resultBitmap);
              } catch (OutOfMemoryError e) {
                Log.e("ScreenUtil", "OOM when creating merged bitmap", e);
                screenshotCallback.onBitmap(null);
              } finally {
                // The PixelCopy bitmap is recycled whether the copy succeeds or runs out of
                // memory, because only resultBitmap is handed to the callback.
                if (!bitmap.isRecycled()) bitmap.recycle();
              }
            });
      } else {
        captureSurfaceView(surfaceView, bitmap -> mergeAndDeliver(screenshotCallback, bitmap));
      }
    } else {
      // With no SurfaceView, the decor view is drawn at its own size. An OutOfMemoryError leaves
      // viewBitmap null, and the callback then gets null.
      Bitmap viewBitmap = null;
      try {
        int w = decorView.getWidth();
        int h = decorView.getHeight();
        viewBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(viewBitmap);
        decorView.draw(canvas);
      } catch (OutOfMemoryError e) {
        Log.e("ScreenUtil", "OOM when creating view bitmap", e);
      }
      if (viewBitmap == null) {
        screenshotCallback.onBitmap(null);
        return;
      }
      int fullW = 0;
      try {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        fullW = dm.widthPixels;
      } catch (Exception ignored) {
      }
      // The output is half the display in each dimension. For example, a 1080x2400 display gives a
      // 540x1200 filtered bitmap.
      int halfW = fullW / 2;
      int fullH = 0;
      try {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        fullH = dm.heightPixels;
      } catch (Exception ignored) {
      }
      int halfH = fullH / 2;
      Bitmap result = Bitmap.createScaledBitmap(viewBitmap, halfW, halfH, true);
      // createScaledBitmap can return the source bitmap itself when the sizes already match, and
      // recycling it then would free the delivered result.
      if (viewBitmap != result) {
        viewBitmap.recycle();
      }
      screenshotCallback.onBitmap(result);
    }
  }

  /**
   * Used as the task posted to the main looper, so that captureSurfaceView runs again there.
   */
  private void captureSurface(SurfaceView targetSurface, BitmapCallback listener) {
    captureSurfaceView(targetSurface, listener);
  }

  // Remembers the first SurfaceView found in the view hierarchy.
  public final void findSurfaceView(View view) {
    // Searches depth-first: each child is tested and then searched before moving to its next
    // sibling. The search stops at the first SurfaceView found.
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        View childView = viewGroup.getChildAt(i);
        if (childView instanceof SurfaceView) {
          surfaceView = (SurfaceView) childView;
          return;
        }
        findSurfaceView(childView);
        if (surfaceView != null) return;
      }
    }
  }

  // Draws the window's views over the surface content and delivers the result.
  private void mergeAndDeliver(BitmapCallback callback, Bitmap surfaceBitmap) {
    if (surfaceBitmap == null) {
      callback.onBitmap(null);
      return;
    }
    // The merged output takes the surface bitmap's size, and the decor view is drawn at that same
    // size.
    int width = surfaceBitmap.getWidth();
    int height = surfaceBitmap.getHeight();
    Activity currentActivity = ActivityTracker.getInstance().currentActivity;
    // With no current activity, the surface bitmap is freed and the callback gets null.
    if (currentActivity == null) {
      surfaceBitmap.recycle();
      callback.onBitmap(null);
      return;
    }
    View decorView = currentActivity.getWindow().getDecorView();
    Bitmap viewBitmap = null;
    try {
      // ARGB_8888 keeps transparency in the view layer, so transparent areas let the surface
      // content show through when this layer is drawn on top.
      viewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(viewBitmap);
      decorView.draw(canvas);
    } catch (OutOfMemoryError e) {
      Log.e("ScreenUtil", "OOM when creating view bitmap", e);
    }
    if (viewBitmap == null) {
      surfaceBitmap.recycle();
      callback.onBitmap(null);
      return;
    }
    Bitmap result = null;
    try {
      result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      Canvas mergeCanvas = new Canvas(result);
      // The order matters: surface content goes underneath and views are drawn over it.
      mergeCanvas.drawBitmap(surfaceBitmap, 0, 0, null);
      mergeCanvas.drawBitmap(viewBitmap, 0, 0, null);
      callback.onBitmap(result);
    } catch (OutOfMemoryError e) {
      Log.e("ScreenUtil", "OOM when creating merged bitmap", e);
      callback.onBitmap(null);
    } finally {
      // Both intermediate bitmaps are freed on every path through this block, leaving only result
      // with the caller.
      if (!surfaceBitmap.isRecycled()) surfaceBitmap.recycle();
      if (!viewBitmap.isRecycled()) viewBitmap.recycle();
    }
  }

  public final void captureSurfaceView(SurfaceView surfaceView, BitmapCallback callback) {
    // When either argument is null, this returns without calling the callback.
    if (surfaceView == null || callback == null) return;
    Surface surface = surfaceView.getHolder().getSurface();
    if (surface == null || !surface.isValid()) {
      callback.onBitmap(null);
      return;
    }
    // PixelCopy needs API level N (24). Older versions always receive null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Bitmap bitmap =
          Bitmap.createBitmap(
              surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.RGB_565);
      // PixelCopy is requested from the main thread.
      if (Looper.myLooper() != Looper.getMainLooper()) {
        // The capture is reposted to the main looper through captureSurface and this call returns.
        // The rerun checks the surface's validity again before copying.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(
            () -> {
              captureSurface(surfaceView, callback);
            });
        return;
      }
      // On success, the callback receives and owns the copied bitmap. On any other result code,
      // the bitmap is recycled and the callback gets null.
      PixelCopy.request(
          surface,
          bitmap,
          copyResult -> {
            if (copyResult == PixelCopy.SUCCESS) {
              callback.onBitmap(bitmap);
            } else {
              if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
              }
              callback.onBitmap(null);
            }
          },
          new Handler(Looper.getMainLooper()));
    } else {
      callback.onBitmap(null);
    }
  }
}
