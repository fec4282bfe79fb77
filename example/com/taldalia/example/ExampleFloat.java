/*
 * Builds MainAct, points FloatingViewManager at its content view, shows the float twice and then
 * hides it. After each step it prints the float's parent, margins and visibility. hide makes
 * EnFloatingView GONE at once, but the float is removed from the layout later on the main thread,
 * so the prints before and after idling the looper differ.
 */
package com.taldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.taldalia.game.view.floatview.FloatingViewManager;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sytools.MainAct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the game: shows the float over MainAct's content, then hides it. */
@RunWith(RobolectricTestRunner.class)
public class ExampleFloat {
    /**
     * The cast needs the float to carry FrameLayout.LayoutParams, and fails with
     * ClassCastException otherwise.
     */
    private static void print(String when, View view) {
        if (view == null) {
            System.out.println(when + ": no float");
            return;
        }
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view.getLayoutParams();
        System.out.println(when + ": parent=" + (view.getParent() == null ? null : view.getParent().getClass().getName())
                + " margins left=" + p.leftMargin + " bottom=" + p.bottomMargin + " visible=" + (view.getVisibility() == View.VISIBLE));
    }

    @Test
    public void run() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        TaldaLiaSDK.getInstance().setContext(main);
        FloatingViewManager manager = FloatingViewManager.getInstance();
        // contentLayout has to be set before show, since that is where the float goes.
        manager.contentLayout = FloatingViewManager.findContentView(main);
        print("before show", manager.floatingView);
        manager.show(main);
        manager.show(main);
        // The view is kept here because the manager's own floatingView may change after hide.
        View shown = manager.floatingView;
        print("after show (twice)", shown);
        // After two shows, the child count shows whether the second show added another float.
        System.out.println("content children: " + manager.contentLayout.getChildCount());
        manager.hide();
        print("after hide", shown);
        shadowOf(Looper.getMainLooper()).idle();
        print("after the main looper runs", shown);
        print("manager's float now", manager.floatingView);
    }
}
