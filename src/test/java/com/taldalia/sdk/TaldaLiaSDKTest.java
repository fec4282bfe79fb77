/*
 * Checks the TaldaLiaSDK singleton, its application class and the EventHandler events it sends.
 * Listeners are kept by name, and adding one under a name already in use replaces the old one, so
 * setUp first installs a fresh recording listener and silences the listener named "UC". Each event
 * is recorded as "code ok str obj" in events. The tests cover the foreground and background events
 * driven by activity counting, lifecycle forwarding to the activity callback for the game activity
 * only, the privacy agreement flow, and opening a store page.
 */
package com.taldalia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taldalia.sdk.extension.plugin.TaldaLiaExtraPlugin;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaldaLiaSDKTest {

    /**
     * Filled by the listener installed through listen; each entry is code, ok flag, string and
     * object joined by spaces.
     */
    private final List<String> events = new ArrayList<>();
    private TaldaLiaSDK sdk;

    @Before
    public void setUp() throws Exception {
        sdk = TaldaLiaSDK.getInstance();
        sdk.setActivityCallback(null);
        // Replaces any listener other tests left under the name "test".
        listen(false);
        // Other tests leave UCSDK's listener, which would start UC on POST_INIT.
        EventHandler.getInstance().addListener((c, code, ok, str, obj) -> {}, "UC");
        // The count is static: other tests may leave activities started.
        Field count = TaldaLiaApplication.class.getDeclaredField("activityCount");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    /** Foreground and background events come on every activity move: recorded only if asked. */
    private void listen(boolean appEvents) {
        // With appEvents false, every code except BACKGROUND and FOREGROUND is recorded.
        EventHandler.getInstance().addListener((c, code, ok, str, obj) -> {
            if (appEvents || code != EventHandler.BACKGROUND && code != EventHandler.FOREGROUND) events.add(code + " " + ok + " " + str + " " + obj);
        }, "test");
    }

    private static Object proxyContext() throws Exception {
        // The static context UCApplication holds, read by reflection because the field is private.
        Field f = UCApplication.class.getDeclaredField("mContext");
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void appStartReadsConfigAndReachesProxy() throws Exception {
        TaldaLiaApplication app = (TaldaLiaApplication) RuntimeEnvironment.getApplication();
        assertSame(app, TaldaLiaApplication.getInstance());
        // The application's base context reaches UCApplication's static field when the app starts.
        assertSame(app.getBaseContext(), proxyContext());
        // UCApplication answers null: the platform's own.
        assertSame(app.getBaseContext().getResources(), app.getResources());
        assertNotNull(app.getSystemService(Context.WINDOW_SERVICE));
        // Channel values come from the SDK's channel configuration read at start-up.
        assertEquals("1002345", sdk.getChannelInfo().getString("UCGAMEID"));
        assertEquals(10, sdk.getCurrChannelId());
        assertEquals(1001, sdk.getSubChannelId());
    }

    @Test
    public void foregroundOnEveryResumeBackgroundOnLastStop() {
        // Replaces the filtered listener from setUp with one that records foreground and
        // background events too.
        listen(true);
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        // Each activity's resume sends the same event, so two setups give two identical entries.
        assertEquals(List.of("991010 true null null", "991010 true null null"), events);
        a.pause().stop();
        // Stopping the first activity sends nothing because the second is still started.
        assertEquals(2, events.size());
        b.pause().stop();
        // Stopping the last started activity sends one event; this depends on the count reset in
        // setUp.
        assertEquals("991009 true null null", events.get(2));
    }

    @Test
    public void activityCallbackFollowsOnlyTheGameActivity() {
        List<String> calls = new ArrayList<>();
        // Built but not yet created, so the SDK knows the game activity before any of its
        // lifecycle calls.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class);
        sdk.setContext(game.get());
        sdk.setActivityCallback(new ActivityCallbackAdapter() {
            public void onStart() { calls.add("start"); }
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
        });
        // A full lifecycle of another activity must add no calls.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        // The game activity's own lifecycle is forwarded in order; the callback here does not
        // record create.
        game.setup().pause().stop().destroy();
        assertEquals(List.of("start", "resume", "pause", "stop", "destroy"), calls);
    }

    private Activity gameActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.setContext(game);
        // Drops anything recorded while the activity started, so each test sees only what follows.
        events.clear();
        return game;
    }

    private PrivacyActivity showAgreement(Activity game) {
        PrivacyActivity.checkAndShowAgreement();
        // The agreement is started from the activity given to setContext, so it shows up as that
        // activity's next started intent.
        Intent shown = shadowOf(game).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), shown.getComponent().getClassName());
        // Builds the started PrivacyActivity from that intent so its buttons can be clicked.
        return Robolectric.buildActivity(PrivacyActivity.class, shown).setup().get();
    }

    @Test
    public void privacyAgreedOnceThenKept() {
        Activity game = gameActivity();
        PrivacyActivity privacy = showAgreement(game);
        // Only showing the agreement sends no event.
        assertTrue(events.isEmpty());
        // Agreeing finishes the agreement activity and sends two events.
        privacy.findViewById(com.taldalia.tool.R.id.taldalia_privacy_agree).performClick();
        assertTrue(privacy.isFinishing());
        List<String> agreed = List.of("991004 true null null", "991005 true null null");
        assertEquals(agreed, events);
        events.clear();
        // Once agreed, the check starts no new activity but sends the same two events again.
        PrivacyActivity.checkAndShowAgreement();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(agreed, events);
    }

    @Test
    public void privacyDisagreedSendsNothingAndShowsAgain() {
        Activity game = gameActivity();
        PrivacyActivity privacy = showAgreement(game);
        // Disagreeing finishes the activity and stores no agreement, so the next check shows it
        // again.
        privacy.findViewById(com.taldalia.tool.R.id.taldalia_privacy_disagree).performClick();
        assertTrue(privacy.isFinishing());
        showAgreement(game);
        assertTrue(events.isEmpty());
    }

    @Test
    public void resultsReachTheGameAndNamesReplace() {
        gameActivity();
        List<String> old = new ArrayList<>();
        EventHandler.getInstance().addListener((c, code, ok, str, obj) -> old.add("" + code), "game");
        // Same name as the listener above, so it replaces it and the first never receives an
        // event.
        EventHandler.getInstance().addListener((c, code, ok, str, obj) -> {}, "game");
        sdk.onResult(1, "init success");
        sdk.onSwitchAccount();
        // The result's boolean, message and function number 8 end up as the ok flag, string and
        // object of the event.
        sdk.onExtendedFunctionInterfaceResult(8, false, "no store");
        assertEquals(List.of("1 true init success null", "991003 true null null",
                "991011 false no store 8"), events);
        assertTrue(old.isEmpty());
    }

    @Test
    public void jumpToStoreNeedsTheStoreApp() {
        Activity game = gameActivity();
        ResultListener record = new ResultListener() {
            public void onSuccessResult(int code, String msg) { events.add("ok"); }
            public void onFailResult(int code, String msg) { events.add("fail"); }
        };
        String store = "cn.ninegame.gamemanager";
        TaldaLiaExtraPlugin.jumpToStore(game, "com.game", store, record);
        // No activity in the store package can open a market link yet, so nothing starts and the
        // fail callback runs.
        assertNull(shadowOf(game).getNextStartedActivity());
        ComponentName page = new ComponentName(store, store + ".Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity in the store package that takes VIEW intents with the market
        // scheme, so the next jump can resolve.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(page, filter);
        // Now the market link is opened in the store package and the success callback runs.
        TaldaLiaExtraPlugin.jumpToStore(game, "com.game", store, record);
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(store, opened.getPackage());
        assertEquals("market://details?id=com.game", opened.getDataString());
        assertEquals(List.of("fail", "ok"), events);
    }
}
