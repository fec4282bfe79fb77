/*
 * Checks notch geometry from DeviceAdapter.Create on a Robolectric display of 320x470 px. A nubia
 * NX606J gets NubiaAdapter, whose notch is sized from the status bar height. Other devices take
 * their notch from the display cutout. initData runs on the tool singleton before any adapter is
 * made.
 */
package com.taldalia.tool.util.notch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;

import com.taldalia.sytools.MainAct;
import com.taldalia.tool.TaldaLiaTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {
    private MainAct act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        TaldaLiaTools.getInstance().initData(act);
    }

    // NX606J: status bar high (24 px here), six times as wide, centred; two side bands in landscape.
    @Test
    public void nubiaGeometry() {
        ShadowBuild.setManufacturer("nubia");
        ShadowBuild.setModel("NX606J");
        DeviceAdapter adapter = DeviceAdapter.Create();
        assertTrue(adapter instanceof NubiaAdapter);
        assertEquals(24, adapter.getNotchHeigth());
        // The ratio is 24 over the default real display height of 470 px.
        assertEquals(24f / 470, adapter.getNotchHeightRatio(), 0);
        // The width is 144 = 6 * 24, centred on 320 px: (320 - 144) / 2 = 88, so the notch spans
        // 88 to 232.
        assertEquals(Arrays.asList(new Rect(88, 0, 232, 24)), adapter.getNotchRects());
        // As fractions of the 320 px width: 88 / 320 = 0.275 and 144 / 320 = 0.45.
        assertEquals(0.275f, adapter.getNotchAreaRatio().getX(), 1e-6);
        assertEquals(0.45f, adapter.getNotchAreaRatio().getWidth(), 1e-6);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(446);
        // With the real height cut by exactly the notch height (470 - 24 = 446), portrait reports
        // no notch rects.
        assertTrue(adapter.getNotchRects().isEmpty());
        RuntimeEnvironment.setQualifiers("+land");
        // In landscape the 88..232 band lies on both short edges, 24 px deep: x 0..24 and x
        // 446..470.
        assertEquals(Arrays.asList(new Rect(0, 88, 24, 232), new Rect(446, 88, 470, 232)), adapter.getNotchRects());
        ShadowBuild.setModel("NX609J");
        // Only that model is expected to give NubiaAdapter, not every nubia device.
        assertFalse(DeviceAdapter.Create() instanceof NubiaAdapter);
    }

    // Other devices: the cutout's deepest safe inset, whichever edge it is on.
    @Test
    public void cutoutGeometry() {
        DeviceAdapter adapter = DeviceAdapter.Create();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(30, 0, 0, 0), new Rect(0, 140, 30, 180), null, null, null));
        // The left inset of 30 is the only non-zero side, so it becomes the height.
        assertEquals(30, adapter.getNotchHeigth());
        assertEquals(Arrays.asList(new Rect(0, 140, 30, 180)), adapter.getNotchRects());
    }
}
