/*
 * Acts as Unity: starts MainAct, gives Bridge a callback that logs and accumulates every message,
 * and then sets up the device under Robolectric. The device is given a display cutout, a display
 * height and a hardware string, and every Bridge query is invoked. It then answers a gallery pick
 * with a generated JPEG found through a fake content cursor. Last, it serves two score files over
 * a ScoreFileServer and polls heard until the getDeviceScore message arrives.
 */
package com.taldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import com.taldalia.sytools.Bridge;
import com.taldalia.sytools.MainAct;
import com.taldalia.tool.util.EncryptUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import server.ScoreFileServer;

/** Plays Unity: starts MainAct, calls Bridge's statics and prints every answer and message. */
@RunWith(RobolectricTestRunner.class)
public class ExampleTools {
    @Test
    public void run() throws Exception {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        StringBuilder heard = new StringBuilder();
        // heard is filled from Bridge's messages and polled at the end for "getDeviceScore".
        Bridge.init(msg -> {
            heard.append(msg);
            System.out.println("Unity onMsg: " + msg);
        });
        // The device: a 60x24 notch at the top centre, a 24 px home bar, a Snapdragon SoC.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // The safe inset is 24 px at the top, and the bounding rect spans x 130 to 190 and y 0 to
        // 24, so it is 60×24.
        display.setDisplayCutout(new DisplayCutout(Insets.of(0, 24, 0, 0), null, new Rect(130, 0, 190, 24), null, null));
        display.setHeight(446);
        ShadowBuild.setHardware("Qualcomm Technologies, Inc SM8250");
        for (String query : new String[] {"isRoot", "isNotchScreen", "notchHeight", "notchHeightRatio", "notchRect",
                "notchRectRatio", "screenOrientation", "homeIndicatorHeight", "homeIndicatorHeightRatio",
                "screenResolution", "getInstalledPackages"}) {
            // Each name must be a public static method taking one String, or getMethod throws
            // NoSuchMethodException.
            System.out.println("Bridge." + query + "(\"\") -> " + Bridge.class.getMethod(query, String.class).invoke(null, ""));
        }

        // The gallery answers with a picture it makes.
        shadowOf(act).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        System.out.println("Bridge.pickFromGallery(\"\") -> " + Bridge.pickFromGallery(""));
        File picture = new File(act.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery/images/1");
        // One row with a "_data" column holding the file's path, returned for uri.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList("_data"));
        row.setResults(new Object[][] {{picture.getPath()}});
        shadowOf(act.getContentResolver()).setCursor(uri, row);
        // Takes the intent that pickFromGallery started and answers it with RESULT_OK and uri as
        // the data.
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The score files, served on this machine where taldalia.score.url points.
        File dir = Files.createTempDirectory("score").toFile();
        // The first file's single line is the MD5 of "sm8250" followed by '#'-separated fields.
        // The second file is empty.
        Files.write(new File(dir, "49f5558636f206ba5cc7fd1cf0236485").toPath(),
                (EncryptUtils.md5("sm8250") + "780000#210000#320000#3#4#5\n").getBytes());
        Files.write(new File(dir, "b8e6941aece8497da79d01befb33c02a").toPath(), new byte[0]);
        ScoreFileServer server = new ScoreFileServer(System.getProperty("taldalia.score.url"), dir);
        System.out.println("Bridge.getDeviceScore({\"tier\":\"5\"}) -> " + Bridge.getDeviceScore("{\"tier\":\"5\"}"));
        // Polls up to 200 times at 20 ms, running the main looper each time. If the message never
        // arrives, nothing fails.
        for (int i = 0; i < 200 && heard.indexOf("getDeviceScore") < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }
}
