/*
 * Checks the clipboard, emulator and root checks of the TaldaLiaTools singleton on a Robolectric
 * activity. Each test steers the checks by setting ShadowBuild values or shadow PackageManager
 * state before it calls them.
 */
package com.taldalia.tool.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.taldalia.sytools.MainAct;
import com.taldalia.tool.TaldaLiaTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilsTest {
    private final TaldaLiaTools tools = TaldaLiaTools.getInstance();
    private MainAct act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
    }

    @Test
    public void clipBoard() {
        // A fresh activity's clipboard reads as the empty string, not null. The write must return
        // true before its text reads back unchanged.
        assertEquals("", tools.readClipBoard(act));
        assertTrue(tools.writeClipBoard(act, "room 42"));
        assertEquals("room 42", tools.readClipBoard(act));
    }

    @Test
    public void isEmulator() {
        assertFalse(tools.isEmulator(act));
    }

    // A known emulator name decides alone; otherwise three missing phone traits do.
    @Test
    public void emulatorRules() {
        ShadowBuild.setHardware("ranchu");
        assertTrue(tools.isEmulator(act));
        ShadowBuild.setHardware("unknown");
        assertTrue(tools.isEmulator(act));
        // Adding only the camera-flash feature turns the verdict to false, so with hardware
        // "unknown" the result depends on device features, not on the name alone.
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertFalse(tools.isEmulator(act));
    }

    @Test
    public void rootRules() {
        assertFalse(tools.checkRoot(act));
        ShadowBuild.setTags("test-keys");
        assertTrue(tools.checkRoot(act));
        // Tags go back to release-keys so that only the installed package can make the second
        // check true.
        ShadowBuild.setTags("release-keys");
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(act.getPackageManager()).installPackage(magisk);
        assertTrue(tools.checkRoot(act));
    }
}
