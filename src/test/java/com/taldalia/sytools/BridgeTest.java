/*
 * Checks the static Bridge queries a Unity game calls on a MainAct activity, for screen, notch,
 * packages and gallery picking. Plain queries return their answer as a string.
 * getInstalledPackages and pickFromGallery return null and later send a JSON message through the
 * listener given to Bridge.init, which the tests collect in msgs. Notch values come from the
 * display cutout set on Robolectric's default display, and ratios divide by its 320 by 470 size.
 */
package com.taldalia.sytools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.view.DisplayCutout;
import android.view.Surface;

import com.taldalia.tool.TaldaLiaTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String PICK = "{\"methodName\":\"pickFromGallery\",\"result\":";
    /**
     * Each JSON message Bridge sends, in order.
     */
    private final List<String> msgs = new ArrayList<>();
    private MainAct act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Set after MainAct starts so every test records from an empty list.
        Bridge.init(msgs::add);
    }

    private static ShadowDisplay display() {
        return shadowOf(ShadowDisplay.getDefaultDisplay());
    }

    private static void cutout(Rect top) {
        // The top inset equals the rect's bottom, and the rect is the single top bounding rect.
        display().setDisplayCutout(new DisplayCutout(Insets.of(0, top.bottom, 0, 0), null, top, null, null));
    }

    @Test
    public void isRoot() {
        assertSame(act, UnityPlayer.currentActivity);
        // "0" means not rooted.
        assertEquals("0", Bridge.isRoot(""));
    }

    @Test
    public void notchQueries() {
        assertEquals("0", Bridge.isNotchScreen(""));
        // With no cutout, the rect holds integer zeros; with one, values are written as quoted
        // floats.
        assertEquals("{\"x\":0,\"y\":0,\"width\":0,\"height\":0}", Bridge.notchRect(""));
        cutout(new Rect(110, 0, 210, 24));
        assertEquals("1", Bridge.isNotchScreen(""));
        assertEquals("24", Bridge.notchHeight(""));
        // 24 over the 470 screen height.
        assertEquals(String.valueOf(24f / 470), Bridge.notchHeightRatio(""));
        assertEquals("{\"x\":\"110.0\",\"y\":\"0.0\",\"width\":\"100.0\",\"height\":\"24.0\"}", Bridge.notchRect(""));
        // x is 110/320 = 0.34375 and width is 100/320 = 0.3125.
        assertEquals("{\"x\":\"0.34375\",\"y\":\"0.0\",\"width\":\"0.3125\",\"height\":\"" + 24f / 470 + "\"}",
                Bridge.notchRectRatio(""));
    }

    // A notch edge on the centre line is mirrored across it; Mate 50E doubles in portrait.
    @Test
    public void notchRectWidening() {
        String mirrored = "\"x\":\"100.0\",\"y\":\"0.0\",\"width\":\"120.0\"";
        // The right edge sits on the centre line at 160, so the left edge 100 is mirrored to 220,
        // giving width 120.
        cutout(new Rect(100, 0, 160, 24));
        assertTrue(Bridge.notchRect("").contains(mirrored));
        // Here the left edge is on the centre line, and mirroring the right edge 220 gives the
        // same 100 to 220 rect.
        cutout(new Rect(160, 0, 220, 24));
        assertTrue(Bridge.notchRect("").contains(mirrored));
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setModel("CET-AL60");
        // For the manufacturer and model set above, the 50 wide notch is doubled to 100 and x
        // stays 120.
        cutout(new Rect(120, 0, 170, 24));
        assertTrue(Bridge.notchRect("").contains("\"x\":\"120.0\",\"y\":\"0.0\",\"width\":\"100.0\""));
    }

    @Test
    public void screenOrientation() {
        // Rotation 0 is "up" and ROTATION_90 is "right".
        assertEquals("up", Bridge.screenOrientation(""));
        display().setRotation(Surface.ROTATION_90);
        assertEquals("right", Bridge.screenOrientation(""));
    }

    @Test
    public void homeIndicator() {
        display().setHeight(446);
        // The expected 24 is the screen's 470 height minus the 446 set as the display height.
        assertEquals("24", Bridge.homeIndicatorHeight(""));
        assertEquals(String.valueOf(24f / 470), Bridge.homeIndicatorHeightRatio(""));
    }

    @Test
    public void screenResolution() {
        // The screen size all the ratios above are taken from.
        assertEquals("{\"width\":\"320\",\"height\":\"470\"}", Bridge.screenResolution(""));
    }

    @Test
    public void getInstalledPackages() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.game";
        other.versionName = "2.1";
        shadowOf(act.getPackageManager()).installPackage(other);
        // The list is sent as a message, not returned.
        assertNull(Bridge.getInstalledPackages(""));
        JSONObject msg = new JSONObject(msgs.get(0));
        assertEquals("getInstalledPackages", msg.getString("methodName"));
        assertTrue(msg.getString("data").contains("\"packageName\":\"com.taldalia.tool\""));
        // A package installed without a label reports its package name as appName.
        assertTrue(msg.getString("data").contains(
                "{\"packageName\":\"com.example.game\",\"appName\":\"com.example.game\",\"versionName\":\"2.1\"}"));
    }

    @Test
    public void pickFromGallery() throws Exception {
        // With the permission granted, the gallery opens at once for a result.
        shadowOf(act).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertNull(Bridge.pickFromGallery(""));
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        // The picked Uri resolves through the "_data" column to a file path.
        cursor.setColumnNames(Collections.singletonList("_data"));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/a.jpg"}});
        shadowOf(act.getContentResolver()).setCursor(uri, cursor);
        // RESULT_OK sends true with the path, its slashes escaped in the JSON.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // A cancel sends false with a fixed message, so two messages are checked.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[" + PICK + "true,\"data\":\"\\/sdcard\\/DCIM\\/a.jpg\"}, "
                + PICK + "false,\"data\":\"Cancel by user\"}]", msgs.toString());
    }

    @Test
    public void pickFromGalleryRefused() {
        Bridge.pickFromGallery("");
        // Without the permission, the bridge asks for it under this request code.
        assertEquals(TaldaLiaTools.CODE_FUNCTION_GET_PICTURE, shadowOf(act).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; a refusal sends one false message.
        act.onRequestPermissionsResult(TaldaLiaTools.CODE_FUNCTION_GET_PICTURE, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{-1});
        assertEquals("[" + PICK + "false,\"data\":\"Permissions not grand by user\"}]", msgs.toString());
    }
}
