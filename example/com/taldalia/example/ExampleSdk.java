/*
 * Walks the SDK through an app start. It reads the config that the Application's attach loaded,
 * then hands MainAct to TaldaLiaSDK before setup so that its lifecycle counts as the game's. It
 * shows the privacy screen, taps agree, and checks that a second checkAndShowAgreement starts
 * nothing. Finally it sends an init result and an account switch through EventHandler to the
 * "game" listener.
 */
package com.taldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sytools.MainAct;
import com.taldalia.tool.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays Android and the game: the Application starts, MainAct is handed to the SDK, privacy agreed. */
@RunWith(RobolectricTestRunner.class)
public class ExampleSdk {
    @Test
    public void run() {
        TaldaLiaSDK sdk = TaldaLiaSDK.getInstance();
        // getCurrChannelId and getSubChannelId parse config strings and throw
        // NumberFormatException if a key is absent or not numeric.
        System.out.println("Application " + RuntimeEnvironment.getApplication().getClass().getName()
                + " started; config: UCGAMEID=" + sdk.getChannelInfo().getString("UCGAMEID")
                + " channel=" + sdk.getCurrChannelId() + " subChannel=" + sdk.getSubChannelId());
        EventHandler.getInstance().addListener((context, code, success, str, obj) -> System.out.println(
                "  game gets event " + code + " success=" + success + (str == null ? "" : " " + str)), "game");
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class);
        // setContext runs before setup because TaldaLiaSDK.isGameActivity compares against this
        // activity when the lifecycle callbacks fire.
        sdk.setContext(main.get());
        System.out.println("MainAct handed to the SDK, starting:");
        main.setup();
        System.out.println("checkAndShowAgreement, first time:");
        PrivacyActivity.checkAndShowAgreement();
        // Reading the next started activity consumes it, so the check after the second call sees
        // only intents started since.
        Intent shown = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<PrivacyActivity> screen = Robolectric.buildActivity(PrivacyActivity.class, shown).setup();
        PrivacyActivity privacy = screen.get();
        System.out.println("  shows " + shown.getComponent().getClassName() + ": \""
                + ((TextView) privacy.findViewById(R.id.taldalia_privacy_text)).getText() + "\"");
        System.out.println("user taps Agree:");
        privacy.findViewById(R.id.taldalia_privacy_agree).performClick();
        System.out.println("  screen finishing: " + privacy.isFinishing());
        screen.pause().stop().destroy();
        System.out.println("checkAndShowAgreement, next start:");
        PrivacyActivity.checkAndShowAgreement();
        System.out.println("  screen shown again: " + (shadowOf(main.get()).getNextStartedActivity() != null));
        System.out.println("channel reports init, then an account switch:");
        // The listener gets code 1 with success true, "init success" as its string and null
        // objParams.
        sdk.onResult(1, "init success");
        sdk.onSwitchAccount();
        System.out.println("game goes to the background:");
        // Pausing and stopping reach the SDK's activity callback only if one has been set.
        main.pause().stop();
    }
}
