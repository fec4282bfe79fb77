/*
 * Exercises the photo features of the tool singleton: camera capture, gallery pick, saving, and
 * the refusal of their permissions. The test plays the outside apps itself. It registers a made-up
 * handler activity, takes the intent the code started for a result, writes a JPEG where asked or
 * serves a cursor for the picked uri, then feeds RESULT_OK back to the activity. Every callback
 * lands in res as "code:data", so each assertion checks the order and count of callbacks as well
 * as their content.
 */
package com.taldalia.tool.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.taldalia.sytools.MainAct;
import com.taldalia.tool.TaldaLiaTools;
import com.taldalia.tool.listener.ResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryUtilsTest {
    /**
     * JUnit builds a new test instance for each method, so every test starts with an empty list.
     */
    private final List<String> res = new ArrayList<>();
    private final ResultListener listener = (code, data) -> res.add(code + ":" + data);
    private final TaldaLiaTools tools = TaldaLiaTools.getInstance();
    private MainAct act;
    private String dest;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        // What Android 13 and later grant: never the legacy storage permissions.
        shadowOf(act).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Output path for the scaled variants; assertScaled decodes it after the callback.
        dest = new File(act.getCacheDir(), "small.jpg").getPath();
    }

    private String picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400x300 bitmap. Scaling it to width 100 keeps the 4:3 ratio and gives the
            // 100x75 that assertScaled expects (300 * 100 / 400 = 75).
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private void camera() {
        // Without this handler, takePhoto answers "No camera", as noCameraOrRefused shows.
        handledBy(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    private void handledBy(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "cam";
        app.activityInfo.name = "cam.Shoot";
        // Robolectric resolves an intent only when it has a ResolveInfo for it, so this makes the
        // intent look handled by the made-up cam.Shoot activity.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    private void assertScaled() {
        // Exactly one success callback, and its data is the destination path, not the source
        // picture.
        assertEquals("[0:" + dest + "]", res.toString());
        Bitmap small = BitmapFactory.decodeFile(dest);
        assertEquals("100x75", small.getWidth() + "x" + small.getHeight());
    }

    // The camera: writes a picture where the media row points.
    private String shoot() throws Exception {
        ShadowActivity.IntentForResult shot = shadowOf(act).getNextStartedActivityForResult();
        // EXTRA_OUTPUT must hold a content uri whose row has a DATA column. The picture is written
        // to the path in that column, not to the uri's own path.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        try (Cursor row = act.getContentResolver().query(out, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            picture(new File(row.getString(0)));
        }
        // The result intent is null, so the code can only rely on the output uri it chose itself.
        shadowOf(act).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return out.getPath();
    }

    @Test
    public void takePhoto() throws Exception {
        camera();
        tools.takePhoto(act, listener);
        // An unscaled capture is expected to report the path of the media uri it handed to the
        // camera.
        assertEquals("[0:" + shoot() + "]", res.toString());
    }

    @Test
    public void takePhotoScaled() throws Exception {
        camera();
        tools.takePhoto(act, dest, 100, listener);
        shoot();
        assertScaled();
    }

    @Test
    public void pickFromGalleryScaled() throws Exception {
        tools.pickFromGallery(act, dest, 100, listener);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://gallery/images/3");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // The cursor's only DATA value is the path of a new 400x300 JPEG, which the code must
        // scale into dest.
        cursor.setResults(new Object[][]{{picture(new File(act.getCacheDir(), "big.jpg"))}});
        shadowOf(act.getContentResolver()).setCursor(uri, cursor);
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertScaled();
    }

    @Test
    public void savePhoto() throws Exception {
        tools.savePhoto(act, picture(new File(act.getCacheDir(), "big.jpg")), listener);
        // The expected data is the exact success text that savePhoto reports.
        assertEquals("[0:保存图片成功]", res.toString());
    }

    // No camera app, or a refused grant, fails the photo.
    @Test
    public void noCameraOrRefused() {
        // No capture handler is registered, so the first call fails with "No camera" and no
        // permission request is made.
        tools.takePhoto(act, listener);
        shadowOf(act).denyPermissions(Manifest.permission.CAMERA);
        // The handler is still missing, yet after the denial this call asks for the permission
        // first. The refusal is then fed back with grant result -1,
        // PackageManager.PERMISSION_DENIED.
        tools.takePhoto(act, listener);
        // The request code passed to requestPermissions is what lets onRequestPermissionsResult
        // route the answer back to the photo feature.
        assertEquals(TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO, shadowOf(act).getLastRequestedPermission().requestCode);
        act.onRequestPermissionsResult(TaldaLiaTools.CODE_FUNCTION_TAKE_PHOTO, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("[1:No camera, 1:Permissions not grand by user]", res.toString());
    }

    // A refused grant fails the save, and its caller hears of it.
    @Test
    public void saveRefused() {
        shadowOf(act).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // dest was never written, and the only expected callback is the permission refusal.
        tools.savePhoto(act, dest, listener);
        assertEquals(TaldaLiaTools.CODE_FUNCTION_SAVE_PHOTO, shadowOf(act).getLastRequestedPermission().requestCode);
        act.onRequestPermissionsResult(TaldaLiaTools.CODE_FUNCTION_SAVE_PHOTO, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{-1});
        assertEquals("[1:Permissions not grand by user]", res.toString());
    }

    // A picked item whose row can't be read fails the pick, and its cursor is closed.
    @Test
    public void unreadablePickFails() {
        handledBy(new Intent(Intent.ACTION_PICK).setType("image/*"));
        // Uses GalleryUtilsBK directly and delivers the pick result by calling its
        // onActivityResult with CODE_FUNCTION_GET_PICTURE, not through the activity.
        GalleryUtilsBK.getInstance().checkPermissionAndOpenGallery(act, listener);
        Uri uri = Uri.parse("content://gallery/images/4");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // Zero rows, so there is no first row to read. The test expects one error callback and the
        // cursor closed afterwards.
        cursor.setResults(new Object[0][]);
        shadowOf(act.getContentResolver()).setCursor(uri, cursor);
        GalleryUtilsBK.getInstance().onActivityResult(act, TaldaLiaTools.CODE_FUNCTION_GET_PICTURE, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("[1:onActivityResult data error]", res.toString());
        assertTrue(cursor.isClosed());
    }
}
