/*
 * Checks that FloatingViewManager shows a single floating view inside the activity's content
 * layout and removes it again. The singleton's fields are reset by hand before use, so state left
 * by other tests does not carry over. Hiding first sets the view to GONE; the view is only
 * detached and the field cleared after the main looper runs its pending tasks.
 */
package com.taldalia.game.view.floatview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.taldalia.sdk.TaldaLiaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-xxhdpi")
public class FloatingViewManagerTest {

    @Test
    public void showsOneFloatAndHidesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK singleton gets this activity as its context before show runs.
        TaldaLiaSDK.getInstance().setContext(activity);
        FloatingViewManager manager = FloatingViewManager.getInstance();
        // The manager is a process-wide singleton, so a view left by another test is cleared here.
        manager.floatingView = null;
        manager.contentLayout = FloatingViewManager.findContentView(activity);
        manager.show(activity);
        // The second show must not add another view, as the child count of 1 below proves.
        manager.show(activity);
        EnFloatingView float1 = manager.floatingView;
        assertEquals(1, manager.contentLayout.getChildCount());
        assertSame(manager.contentLayout, float1.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) float1.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.START, params.gravity);
        // xxhdpi: 20dp is 60px; the 470dp screen is 1410px high.
        assertEquals(-60, params.leftMargin);
        // 705 is half of the 1410px screen height.
        assertEquals(705, params.bottomMargin);

        // hide changes visibility at once but leaves the view attached.
        manager.hide();
        assertEquals(View.GONE, float1.getVisibility());
        assertSame(manager.contentLayout, float1.getParent());
        // Detaching the view and clearing floatingView are posted to the main looper, so both hold
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(float1.getParent());
        assertNull(manager.floatingView);
    }
}
