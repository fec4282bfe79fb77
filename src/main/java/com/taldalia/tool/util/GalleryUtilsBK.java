/*
 * Runs a stand-alone gallery-pick flow: a read permission check, the picker launch, and conversion
 * of the returned content URI to a file path through MediaStore. The single instance holds the
 * listener and the activity, so the permission callback can resume with openGallery. After
 * reporting once, handleResult drops the shared instance, so the next getInstance starts fresh.
 * onActivityResult and onRequestPermissionsResult ignore the request code and must be called only
 * for this flow.
 */
package com.taldalia.tool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.taldalia.tool.TaldaLiaTools;
import com.taldalia.tool.listener.ResultListener;

import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryUtilsBK {

    private static final String TAG = "GalleryUtils";
    private ResultListener mResultListener;
    /**
     * Kept because onRequestPermissionsResult receives no activity and needs one to open the
     * picker.
     */
    private Activity mActivity;

    private static GalleryUtilsBK instance;

    public static GalleryUtilsBK getInstance() {
        if (instance == null) {
            // Locks on TaldaLiaTools.class, so creation shares that lock with any other code that
            // synchronizes on it.
            synchronized (TaldaLiaTools.class) {
                if (instance == null) {
                    instance = new GalleryUtilsBK();
                }
            }
        }
        return instance;
    }

    /**
     * Checks only READ_STORAGE, which from API 33 is READ_MEDIA_IMAGES.
     */
    public void checkPermissionAndOpenGallery(Activity activity, ResultListener resultListener) {
        mResultListener = resultListener;
        mActivity = activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readP = activity.checkSelfPermission(GalleryUtils.READ_STORAGE);
            if (readP == PackageManager.PERMISSION_GRANTED) {
                openGallery(activity, mResultListener);
            } else {
                activity.requestPermissions(new String[]{GalleryUtils.READ_STORAGE}, TaldaLiaTools.CODE_FUNCTION_GET_PICTURE);
            }
        } else {
            openGallery(activity, mResultListener);
        }
    }

    /**
     * Returns null when there is no intent, no URI or no cursor; on an empty cursor getString
     * throws, and onActivityResult catches that as a data error.
     */
    public String getSelectedImagePath(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        Uri selectedImageUri = data.getData();
        if (selectedImageUri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(selectedImageUri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reports to the stored listener and then clears the static instance; this object keeps its
     * fields, but later getInstance calls build a new one.
     */
    public void handleResult(int code, String msg) {
        mResultListener.onResult(code, msg);
        instance = null;
    }

    /**
     * resultCode is not checked, so a cancelled pick shows up only as a null path and is reported
     * as "Cancel by user".
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        //handle select image data
        try {
            String imagePath = getSelectedImagePath(context, data);
            if (imagePath != null) {
                Log.d(TAG, "onActivityResult imagePath: " + imagePath);
                handleResult(TaldaLiaTools.CODE_RESULT_SUCCESS, imagePath);
            } else {
                handleResult(TaldaLiaTools.CODE_RESULT_FAIL, "Cancel by user");
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleResult(TaldaLiaTools.CODE_RESULT_FAIL, "onActivityResult data error");
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permGranted = true;
        for (int gr : grantResults) {
            if (gr != PackageManager.PERMISSION_GRANTED) {
                permGranted = false;
                break;
            }
        }
        // An empty grantResults array leaves permGranted true and opens the picker.
        if (permGranted) {
            openGallery(mActivity, mResultListener);
        } else {
            handleResult(TaldaLiaTools.CODE_RESULT_FAIL, "Permissions not grand by user");
        }
    }

    public void openGallery(Activity activity, ResultListener resultListener) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picker is started only when some activity resolves ACTION_PICK for images; otherwise
        // the failure is reported through handleResult.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, TaldaLiaTools.CODE_FUNCTION_GET_PICTURE);
        } else {
            handleResult(TaldaLiaTools.CODE_RESULT_FAIL, "没有找到可以处理该 Intent 的应用程序");
        }
    }

    /**
     * Example: 2000x1500 at destWidthPx 500 gives 500x375. An IOException is printed and thrown on
     * to the caller, as a null decode throws out to it.
     */
    public void scaleImage(String imagePath, String destFileUri,
                           int destWidthPx) throws IOException {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

            double heightRatio = (double) destWidthPx / (double) bitmap.getWidth();
            int destHeightPx = (int) (bitmap.getHeight() * heightRatio);
            Matrix matrix = new Matrix();
            matrix.postScale((float) destWidthPx / bitmap.getWidth(), (float) destHeightPx / bitmap.getHeight());

            Bitmap newBit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            FileOutputStream denseOs = new FileOutputStream(destFileUri);
            newBit.compress(Bitmap.CompressFormat.JPEG, 90, denseOs);
            denseOs.flush();
            denseOs.close();

            bitmap.recycle();
            newBit.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
