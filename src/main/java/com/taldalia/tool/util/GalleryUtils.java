/*
 * Runs three image flows for an Android activity, each behind a runtime permission check: picking
 * an image from the gallery, taking a photo with the camera, and saving a decoded image into the
 * shared Pictures/Games album. A single shared instance keeps one listener per flow, plus the
 * camera URI, the camera file path and the path waiting to be saved. It keeps these because
 * results arrive later through onActivityResult or onRequestPermissionsResult, which the host
 * activity must forward with the request codes from TaldaLiaTools. A permission grant re-enters
 * openGallery, takePhoto or saveImage, and an activity result becomes a listener callback. The
 * scaling helpers rewrite a picture as a narrower JPEG and can fall back to the last stored URI.
 */
package com.taldalia.tool.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.taldalia.tool.TaldaLiaTools;
import com.taldalia.tool.listener.ResultListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GalleryUtils {

    private static final String TAG = "GalleryUtils";
    /**
     * Receives the gallery pick result; each checkPermissionAndOpenGallery call replaces it, so
     * only the latest caller is told.
     */
    private ResultListener mGalleryListener;
    /**
     * Receives the camera result; set by checkPermissionAndTakePhoto and read by
     * handleCameraResult.
     */
    private ResultListener mCameraListener;
    /**
     * Called without a null check by saveImage and by the save branch of
     * onRequestPermissionsResult, so checkPermissionAndSaveToGallery must set it before either
     * runs.
     */
    private ResultListener mSaveListener;

    /**
     * Created lazily by getInstance and shared by every flow, so all stored listeners and paths
     * belong to this one object.
     */
    private static GalleryUtils instance;

    /**
     * Absolute path of the file handed to the camera when isAndroidQ is false; onActivityResult
     * reports it as the photo path.
     */
    private String mCameraImagePath;

    /**
     * Holds the URI handed to the camera or, after getSelectedImagePath, the URI of the picked
     * image; scaleImageWithUri reads whichever was stored last.
     */
    private Uri mCameraUri;

    /**
     * Kept so that a save can resume in onRequestPermissionsResult once the user grants storage
     * access.
     */
    private String mImagePath2Save;

    // From API 33 the legacy storage permissions are never granted; READ_MEDIA_IMAGES takes the place
    // of both.
    static final String READ_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    static final String WRITE_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Returns the shared instance, creating it on the first call inside a lock on the class, with
     * a second null check inside the lock.
     */
    public static GalleryUtils getInstance() {
        if (instance == null) {
            synchronized (GalleryUtils.class) {
                if (instance == null) {
                    instance = new GalleryUtils();
                }
            }
        }
        return instance;
    }


    /**
     * Builds a File in the app-specific Pictures directory, named by the pattern yyyyMMdd_HHmmss
     * with no extension. It returns null when that storage is not mounted or when any step throws,
     * for example when getExternalFilesDir gives null.
     */
    private File createImageFile(Activity activity) {
        try {
            // 创建一个文件名
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // 获取应用程序的外部存储目录 返回如：/Android/data/com.xxx.app/files/Pictures
            File albumF = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (!albumF.exists()) {
                // mkdir creates only the last directory level and its result is not checked.
                albumF.mkdir();
            }
            // 创建一个文件对象用于存储照片
            File imageF = new File(albumF, timeStamp);
            // Checks the state of the volume that holds this particular file, not of primary
            // storage in general.
            String state = EnvironmentCompat.getStorageState(imageF);
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return null;
            }
            return imageF;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Inserts an empty MediaStore image row and returns its content URI, into which the camera
     * writes. The external table is used when primary shared storage is mounted, otherwise the
     * internal one. A null result makes takePhoto skip starting the camera.
     */
    private Uri createImageUri(Activity activity) {
        //创建图片uri，用于保存拍照获取的照片
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            //有SD卡时
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            //没有SD卡时
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Stores the listener, then opens the picker at once if both storage permissions are held.
     * Otherwise it asks for them with CODE_FUNCTION_GET_PICTURE, so that
     * onRequestPermissionsResult can call openGallery. Below API 23 permissions are granted at
     * install time, so the picker opens directly.
     */
    public void checkPermissionAndOpenGallery(Activity activity, ResultListener resultListener) {
        // Logs the listener left over from the previous call, before it is replaced.
        Log.d(TAG, "checkPermissionAndOpenGallery: " + mGalleryListener);
        mGalleryListener = resultListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readP = activity.checkSelfPermission(READ_STORAGE);
            int writeP = activity.checkSelfPermission(WRITE_STORAGE);
            if (readP == PackageManager.PERMISSION_GRANTED && writeP == PackageManager.PERMISSION_GRANTED) {
                openGallery(activity);
            } else {
                // From API 33 both entries are READ_MEDIA_IMAGES, so the same permission is
                // requested twice in one array.
                activity.requestPermissions(new String[]{READ_STORAGE, WRITE_STORAGE}, TaldaLiaTools.CODE_FUNCTION_GET_PICTURE);
            }
        } else {
            openGallery(activity);
        }
    }

    /**
     * Saves the path and listener first, because a permission request ends this call and the save
     * resumes later from onRequestPermissionsResult using them.
     */
    public void checkPermissionAndSaveToGallery(Activity activity, final String imagePath2Save, ResultListener resultListener) {
        mSaveListener = resultListener;
        mImagePath2Save = imagePath2Save;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readP = activity.checkSelfPermission(READ_STORAGE);
            int writeP = activity.checkSelfPermission(WRITE_STORAGE);
            if (readP == PackageManager.PERMISSION_GRANTED && writeP == PackageManager.PERMISSION_GRANTED) {
                saveImage(activity, imagePath2Save);
            } else {
                // 请求读写权限
                activity.requestPermissions(new String[]{READ_STORAGE, WRITE_STORAGE}, TaldaLiaTools.CODE_FUNCTION_SAVE_PHOTO);
            }
        } else {
            saveImage(activity, imagePath2Save);
        }
    }

    /**
     * Same pattern as the gallery flow, but it also needs CAMERA and uses
     * CODE_FUNCTION_TAKE_PHOTO, so a grant resumes in takePhoto.
     */
    public void checkPermissionAndTakePhoto(Activity activity, ResultListener resultListener) {
        mCameraListener = resultListener;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readP = activity.checkSelfPermission(READ_STORAGE);
            int writeP = activity.checkSelfPermission(WRITE_STORAGE);
            int cameraP = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if (readP == PackageManager.PERMISSION_GRANTED && writeP == PackageManager.PERMISSION_GRANTED && cameraP == PackageManager.PERMISSION_GRANTED) {
                takePhoto(activity);
            } else {
                activity.requestPermissions(new String[]{READ_STORAGE, WRITE_STORAGE, Manifest.permission.CAMERA}, TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO);
            }
        } else {
            takePhoto(activity);
        }
    }


    /**
     * Resolves a picked content URI to a file path through the MediaStore DATA column. It returns
     * null when there is no intent, no URI or no cursor. On an empty cursor moveToFirst is false
     * and getString throws, which onActivityResult catches. The URI is also stored in mCameraUri,
     * so a later scaleImageWithUri reads the picked image.
     */
    public String getSelectedImagePath(Context context, Intent data) {
        if (data == null) {
            return null;
        }
        Uri selectedImageUri = data.getData();
        mCameraUri = selectedImageUri;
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
            // Closes the cursor even when the column lookup or read throws.
            cursor.close();
        }
    }

    /**
     * Drops the result when no camera flow has set a listener.
     */
    public void handleCameraResult(int code, String msg) {
        if (mCameraListener == null) {
            return;
        }
        mCameraListener.onResult(code, msg);
    }

    /**
     * Drops the result when no gallery flow has set a listener.
     */
    public void handleGalleryResult(int code, String msg) {
        if (mGalleryListener == null) {
            return;
        }
        mGalleryListener.onResult(code, msg);
    }

    /**
     * Dispatches on request code and ignores other codes. A gallery result without a path counts
     * as a cancel, and resultCode is not checked for it. A camera result is judged only by
     * resultCode, because the output location was fixed by takePhoto.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "GalleryUtils onActivityResult: " + requestCode);
        switch (requestCode) {
            case TaldaLiaTools.CODE_FUNCTION_GET_PICTURE:
                try {
                    //handle select image data
                    String imagePath = getSelectedImagePath(context, data);
                    if (imagePath != null) {
                        Log.d(TAG, "onActivityResult gallery imagePath: " + imagePath);
                        handleGalleryResult(TaldaLiaTools.CODE_RESULT_SUCCESS, imagePath);
                    } else {
                        // A null path covers both a cancelled pick and a URI whose DATA value is
                        // null.
                        handleGalleryResult(TaldaLiaTools.CODE_RESULT_FAIL, "Cancel by user");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handleGalleryResult(TaldaLiaTools.CODE_RESULT_FAIL, "onActivityResult data error");
                }
                break;
            case TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO:
                //handle take photo data
                try {
                    String imagePath = "";
                    if (resultCode == Activity.RESULT_OK) {
                        // On the Q path the camera wrote into a MediaStore row, so the reported
                        // value is the path part of its content URI, such as
                        // /external/images/media/42, not a file path. Otherwise it is the file
                        // path that takePhoto stored.
                        if (TaldaLiaTools.getInstance().isAndroidQ) {
                            imagePath = mCameraUri.getPath();
                        } else {
                            imagePath = mCameraImagePath;
                        }
                        handleCameraResult(TaldaLiaTools.CODE_RESULT_SUCCESS, imagePath);
                    } else {
                        Toast.makeText(context, "取消拍照", Toast.LENGTH_LONG).show();
                        handleCameraResult(TaldaLiaTools.CODE_RESULT_FAIL, "Cancel by user");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This also catches a null mCameraUri on the Q path, reporting it as a data
                    // error.
                    handleCameraResult(TaldaLiaTools.CODE_RESULT_FAIL, "onActivityResult data error");
                }
                break;
        }
    }

    /**
     * Treats the request as granted only when every entry is granted, and an empty grantResults
     * array leaves permGranted true. A grant resumes the matching flow; a refusal reports failure
     * to that flow's listener.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean permGranted = true;
        for (int gr : grantResults) {
            if (gr != PackageManager.PERMISSION_GRANTED) {
                permGranted = false;
                break;
            }
        }
        switch (requestCode) {
            case TaldaLiaTools.CODE_FUNCTION_GET_PICTURE:
                if (permGranted) {
                    openGallery(activity);
                } else {
                    handleGalleryResult(TaldaLiaTools.CODE_RESULT_FAIL, "Permissions not grand by user");
                }
                break;
            case TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO:
                if (permGranted) {
                    takePhoto(activity);
                } else {
                    handleCameraResult(TaldaLiaTools.CODE_RESULT_FAIL, "Permissions not grand by user");
                }
                break;
            case TaldaLiaTools.CODE_FUNCTION_SAVE_PHOTO:
                if (permGranted) {
                    // Uses the path stored before the permission request, because the callback
                    // carries no path.
                    saveImage(activity, mImagePath2Save);
                } else {
                    mSaveListener.onResult(TaldaLiaTools.CODE_RESULT_FAIL, "Permissions not grand by user");
                }
                break;

        }
    }

    /**
     * Starts an image picker with CODE_FUNCTION_GET_PICTURE, so the result comes back through
     * onActivityResult to the gallery listener.
     */
    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // On Motorola devices the pick targets the external images table directly and is started
        // without checking that any activity can handle it.
        if (Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            activity.startActivityForResult(intent, TaldaLiaTools.CODE_FUNCTION_GET_PICTURE);
            return;
        }
        // From API 33 the plain ACTION_PICK intent is started without a resolve check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            activity.startActivityForResult(intent, TaldaLiaTools.CODE_FUNCTION_GET_PICTURE);
        }else {
            // Below API 33 the same intent becomes GET_CONTENT with CATEGORY_OPENABLE, so only
            // URIs that can be opened as streams are offered. It is started only when some
            // activity resolves it; otherwise failure goes to the gallery listener.
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivityForResult(intent, TaldaLiaTools.CODE_FUNCTION_GET_PICTURE);
            } else {
                handleGalleryResult(TaldaLiaTools.CODE_RESULT_FAIL, "没有找到可以处理该 Intent 的应用程序");
            }
        }
    }

    /**
     * Decodes the whole file into memory, then writes it with the method for the running API: a
     * direct file below Q, MediaStore from Q on. Every outcome is sent to mSaveListener, with a
     * toast on success.
     */
    public void saveImage(Context context, String imagePath2Save) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath2Save);
        // An undecodable path is reported as a failed save.
        if (bitmap == null) {
            mSaveListener.onResult(TaldaLiaTools.CODE_RESULT_FAIL, "保存图片失败");
            return;
        }
        boolean isSaveSuccess = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            isSaveSuccess = saveImageToGallery(context, bitmap);
        } else {
            isSaveSuccess = saveImageToGallery29(context, bitmap);
        }
        if (isSaveSuccess) {
            Toast.makeText(context, "保存图片成功", Toast.LENGTH_SHORT).show();
            mSaveListener.onResult(TaldaLiaTools.CODE_RESULT_SUCCESS, "保存图片成功");
        } else {
            mSaveListener.onResult(TaldaLiaTools.CODE_RESULT_FAIL, "保存图片失败");
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to Pictures/Games on primary external storage,
     * named by the current milliseconds plus .jpg. It then broadcasts a media scan so the gallery
     * lists the file. It returns the result of compress, or false on an IOException.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bm) {
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String savePath = externalPath + File.separator + Environment.DIRECTORY_PICTURES + "/" + "Games";
        // 首先保存图片
        File appDir = new File(savePath);
        if (!appDir.exists()) {
            // Creates only the Games level; if Pictures is missing, the FileOutputStream throws
            // and false is returned.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean result = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is flushed and closed before the scan broadcast, so the scanner finds a
            // complete file.
            fos.flush();
            fos.close();
            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Android 10 以上适配
     */
    public static boolean saveImageToGallery29(Context context, Bitmap bmp){

        // One timestamp feeds both the file name and the DATE_ columns, which MediaStore stores in
        // seconds, hence the division by 1000.
        long currentTimeMillis = System.currentTimeMillis();
        //为图片命名
        String name = String.format("Games_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(currentTimeMillis)));
        ContentValues values = new ContentValues();
        // With RELATIVE_PATH the entry lands in Pictures/Games on shared storage without any
        // storage permission from Q on.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Games");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATE_ADDED, currentTimeMillis / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTimeMillis / 1000);
        // 1000*60*60*24 is 86,400,000 ms, which fits in an int; it is added to the long
        // millisecond value and then stored as seconds.
        long expiredTimeMillis = currentTimeMillis + 1000 * 60 * 60 * 24;   // 设置24小时后图片过期
        values.put(MediaStore.MediaColumns.DATE_EXPIRES, expiredTimeMillis / 1000);
        //update pending status
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver =context.getContentResolver();
        // While IS_PENDING is 1 the entry is hidden from other apps, and DATE_EXPIRES lets the
        // system drop it if it is never finished.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            // The stream is closed by try-with-resources before the update below, so the data is
            // complete before the entry is published.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                boolean isSuccess = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                if (!isSuccess) {
                    Log.d(TAG, "image.compress failed");
                    // Returning here skips the update, so the entry keeps IS_PENDING 1 and its
                    // expiry time.
                    return false;
                }
            }
            //update pending status after
            values.clear();
            // Clearing the pending flag publishes the entry, and the null expiry stops it from
            // being removed later.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            resolver.update(uri, values, null, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Scales the image to destWidthPx and keeps the aspect ratio: 2000x1500 at 500 becomes
     * 500x375, written as a JPEG at quality 90 to destFileUri, which is used as a plain file path.
     */
    public void scaleImage(Activity activity, String imagePath, String destFileUri,
                           int destWidthPx) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            double heightRatio = (double) destWidthPx / (double) bitmap.getWidth();
            // The cast truncates, so 1000x333 at width 500 gives 166.5 and then 166.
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
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null decode, retries from mCameraUri rather than from
            // imagePath.
            scaleImageWithUri(activity, destFileUri, destWidthPx);
        }
    }

    /**
     * Applies the same scaling as scaleImage, but reads the source through a read-only descriptor
     * on mCameraUri, the URI stored by takePhoto or by the last gallery pick. Errors are only
     * printed.
     */
    public void scaleImageWithUri(Activity context, String destFileUri, int destWidthPx) {
        try (ParcelFileDescriptor parcelFileDescriptor =
                     context.getContentResolver().openFileDescriptor(mCameraUri, "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // Figure out what our new width and height need to be to maintain the same ratio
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares an output URI and starts the camera with CODE_FUNCTION_TAKE_PHOTO; the photo is
     * written to that URI, not returned in the intent.
     */
    public void takePhoto(Activity activity) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePhotoIntent.resolveActivity(activity.getPackageManager()) != null) {
            Uri imageUri = null;
            if (TaldaLiaTools.getInstance().isAndroidQ) {
                imageUri = createImageUri(activity);
            } else {
                File photoFile = createImageFile(activity);
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 a file URI passed to another app throws, so a FileProvider
                        // URI is used; the authority must match a provider declared for this
                        // package.
                        imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".sytool.fileprovider", photoFile);
                    } else {
                        imageUri = Uri.fromFile(photoFile);
                    }
                }
            }
            // Stored even when null, which replaces any earlier gallery or camera URI.
            mCameraUri = imageUri;
            // The camera is started only when an output URI exists.
            if (imageUri != null) {
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Lets the camera app write into the content URI it is given.
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(takePhotoIntent, TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO);
            }
        } else {
            // Reached when no activity can handle ACTION_IMAGE_CAPTURE.
            handleCameraResult(TaldaLiaTools.CODE_RESULT_FAIL, "No camera");
        }
    }


}
