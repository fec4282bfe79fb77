package com.taldalia.sdk;

import android.content.Intent;

/**
 * Called on the lifecycle of the game's activity (the one handed to TaldaLiaSDK.setContext).
 */
public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onNewIntent(Intent newIntent);

    void onDestroy();
}
