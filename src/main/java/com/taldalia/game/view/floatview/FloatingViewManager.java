/*
 * Keeps one floating button (EnFloatingView) on top of a screen's content frame, shared through a
 * lazily created singleton. Callers first set contentLayout, for example from
 * findContentView(activity), and then call show, which creates the view once, positions it at the
 * lower left and adds it to that frame. hide notifies the view and then posts its removal to the
 * main thread, so floatingView is cleared only after the posted task runs. floatingView and
 * contentLayout are public, mutable state shared by every caller of the singleton.
 */
package com.taldalia.game.view.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.game.utils.DensityUtil;
import com.taldalia.game.utils.SystemUtils;

public class FloatingViewManager {

    private volatile static FloatingViewManager instance;

    //  当前正在显示的浮标对象
    public  EnFloatingView floatingView;

    //所属界面的内容视图
    public  FrameLayout contentLayout;

    private FloatingViewManager() {}

    /**
     * Returns the decor view's android.R.id.content frame, or null when activity is null or the
     * lookup or FrameLayout cast throws (the exception is printed and not rethrown).
     */
    public static FrameLayout findContentView(Activity activity) {
        FrameLayout contentView = null;

        if (activity == null)
            return contentView;

        try {
            contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentView;
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance once the reference is non-null.
     */
    public static FloatingViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatingViewManager.class) {
                if (instance == null) {
                    instance = new FloatingViewManager();
                }
            }
        }

        return instance;
    }

    /**
     * Removal runs on the main looper, so it may be called from any thread; it detaches the view
     * only if it is attached and contentLayout is set, but always clears floatingView.
     */
    private FloatingViewManager removeFloatingView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (floatingView == null) {
                    return;
                }

                if (ViewCompat.isAttachedToWindow(floatingView)) {
                    if (contentLayout != null) {
                        contentLayout.removeView(floatingView);
                    }
                }

                floatingView = null;
            }
        });

        return this;
    }

    /**
     * Synchronized on the singleton so two concurrent calls cannot both create a view; a non-null
     * floatingView makes the call a no-op.
     */
    public final void show(Context context) {
        synchronized (this) {
            if (floatingView != null) {
                return;
            }

            // Built with the application context rather than the passed-in context.
            floatingView = new EnFloatingView(context.getApplicationContext());

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // A negative left margin pushes the view past the container's start edge. A bottom
            // margin of half the screen height lifts it to mid-screen: on a 1920 px tall screen
            // the bottom margin is 960.
            params.gravity = Gravity.BOTTOM | Gravity.START;

            params.setMargins(
                    -DensityUtil.dip2px(TaldaLiaSDK.getInstance().getContext(), 20f),
                    params.topMargin,
                    params.rightMargin,
                    SystemUtils.getInstance().getScreenHeight(TaldaLiaSDK.getInstance().getContext()) / 2);

            floatingView.setLayoutParams(params);
            final EnFloatingView view = floatingView;

            // If contentLayout is still null, the view is created and stored but never attached,
            // and later show calls return early because floatingView is set.
            if (contentLayout != null) {
                contentLayout.addView(view);
                view.bringToFront();
            }
        }
    }

    /**
     * Reads floatingView once into a local so the null check and the onHide call use the same
     * object.
     */
    public final FloatingViewManager hide() {
        EnFloatingView view = floatingView;

        if (view != null) {
            view.onHide();
            removeFloatingView();
        }

        return this;
    }
}
