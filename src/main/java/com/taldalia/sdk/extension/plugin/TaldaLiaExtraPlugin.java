/*
 * Opens an app's page in one chosen store app and tells the listener once, before returning. It
 * passes code 0 when the page was started and -1 when nothing in that store can show it.
 */
package com.taldalia.sdk.extension.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taldalia.sdk.extension.plugin.listener.ResultListener;

public class TaldaLiaExtraPlugin {

    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAIL = -1;

    /**
     * Opens the store app's page for packageName; fails when the store app is not there to take it.
     */
    public static void jumpToStore(Context context, String packageName, String storePackage, ResultListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The market link plus setPackage limits the intent to the named store, so no other store
        // app can answer it.
        intent.setPackage(storePackage);
        // Checked first, so startActivity is not reached when nothing resolves; that call would
        // otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            listener.onFailResult(RESULT_FAIL, "no app takes the store page in " + storePackage);
            return;
        }
        context.startActivity(intent);
        listener.onSuccessResult(RESULT_SUCCESS, "store page opened in " + storePackage);
    }
}
