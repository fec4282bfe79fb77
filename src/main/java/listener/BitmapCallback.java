package listener;

import android.graphics.Bitmap;

/** Receives a captured bitmap, or null when the capture failed. */
public interface BitmapCallback {

  void onBitmap(Bitmap bitmap);
}
