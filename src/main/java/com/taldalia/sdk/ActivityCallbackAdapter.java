/*
 * Gives a channel an IActivityCallback with empty bodies, so it overrides only the lifecycle calls
 * it needs and passes the rest to TaldaLiaSDK.setActivityCallback.
 */
package com.taldalia.sdk;

import android.content.Intent;

/**
 * Empty IActivityCallback, so a channel overrides only what it needs.
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * TaldaLiaSDK's registered callbacks call onStart, onResume, onPause, onStop and onDestroy,
     * and only for the activity given to setContext.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void onDestroy() {
    }
}
