package com.taldalia.game.view.floatview;

import android.content.Context;
import android.widget.ImageView;

import com.taldalia.tool.R;

/**
 * The float FloatingViewManager shows over the game's content: a placeholder image.
 */
public class EnFloatingView extends ImageView {

    public EnFloatingView(Context context) {
        super(context);
        setImageResource(R.drawable.taldalia_float_placeholder);
    }

    /**
     * Called when the float is hidden; its removal from the layout comes later on the main
     * thread, so it stops showing now.
     */
    public void onHide() {
        setVisibility(GONE);
    }
}
