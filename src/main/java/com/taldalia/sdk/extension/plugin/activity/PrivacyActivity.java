package com.taldalia.sdk.extension.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.tool.R;

/**
 * The user agreement and privacy policy, shown over the game until the user agrees once; the
 * answer is kept, so later starts go straight on.
 */
public class PrivacyActivity extends Activity {

    private static final String PREFS = "taldalia_privacy";
    private static final String KEY_AGREED = "agreed";

    /**
     * Agreed before: PRIVACY_AGREED then POST_INIT are sent at once. Otherwise the agreement is
     * shown over the game's activity, and they are sent when the user agrees.
     */
    public static void checkAndShowAgreement() {
        Activity activity = TaldaLiaSDK.getInstance().getContext();
        if (activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
            onAgreed(activity);
        } else {
            activity.startActivity(new Intent(activity, PrivacyActivity.class));
        }
    }

    private static void onAgreed(Context context) {
        EventHandler.getInstance().onEvent(context, EventHandler.PRIVACY_AGREED, true, null, null);
        EventHandler.getInstance().onEvent(context, EventHandler.POST_INIT, true, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taldalia_privacy_activity);
        findViewById(R.id.taldalia_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
                finish();
                onAgreed(TaldaLiaSDK.getInstance().getContext());
            }
        });
        // Disagreeing closes the agreement and sends nothing, so the channel is not started.
        findViewById(R.id.taldalia_privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
