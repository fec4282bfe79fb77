/*
 * Plays a game session on the UC channel against a local TaldaLiaServer: init, login, an account
 * switch, role data, a pay and exit. A listener registered as "game" records every event code in
 * events. Progress is awaited in two ways: awaitLogin waits for new LOGIN_RESULT codes in events,
 * and printUc scans the channel's log lines under the TaldaLiaSDK_UC tag. Both waits run through
 * until, which keeps running the main looper, because login results are posted there from a worker
 * thread.
 */
package com.taldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.UCPay;
import com.taldalia.sdk.UCUser;
import com.taldalia.sdk.UToken;
import com.taldalia.sdk.UserExtraData;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sytools.MainAct;
import com.taldalia.tool.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.TaldaLiaServer;

/** Plays a game on the UC channel: init, login, a UC account switch, role data, a pay and exit. */
@RunWith(RobolectricTestRunner.class)
public class ExampleChannel {
    /**
     * Event codes in arrival order. awaitLogin looks only past its starting size, so the first
     * login's LOGIN_RESULT cannot end the wait for the second.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Index of the next UC log line not yet printed, kept across printUc calls so that each line
     * is printed once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // The server starts first, because TaldaLiaSDK.post connects to the config's
        // TALDALIA_SERVER_URL from its own thread during login and pay.
        TaldaLiaServer server = new TaldaLiaServer().start(18881);
        System.out.println("TaldaLia server stand-in on " + TaldaLiaSDK.getInstance().getChannelInfo().getString("TALDALIA_SERVER_URL"));
        // The name "game" keys the listener, so adding another listener under that name would
        // replace this one.
        EventHandler.getInstance().addListener((context, code, ok, str, obj) -> {
            events.add(code);
            System.out.println("  game gets event " + code + " success=" + ok + (str == null ? "" : " " + str));
        }, "game");
        UCGameSdk uc = UCGameSdk.defaultSdk();
        MainAct game = Robolectric.buildActivity(MainAct.class).setup().get();
        TaldaLiaSDK.getInstance().setContext(game);

        System.out.println("new UCUser(activity), the user agrees to the privacy terms:");
        UCUser user = new UCUser(game);
        // The privacy screen is built from the last intent game started, which is the one started
        // by new UCUser(game); tapping agree lets init go on.
        Robolectric.buildActivity(PrivacyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get()
                .findViewById(R.id.taldalia_privacy_agree).performClick();
        until(() -> printUc("onInitSucc"));
        System.out.println("  UC got gameId=" + uc.getGameParams().getGameId() + " " + uc.getGameParams().getOrientation());

        System.out.println("login:");
        user.login();
        UToken token = awaitLogin();
        System.out.println("  UC sid " + uc.getSid() + " -> userID=" + token.getUserID() + " sdkUserID="
                + token.getSdkUserID() + " username=" + token.getUsername() + " token=" + token.getToken());

        System.out.println("the UC user asks for another account, then the game logs in again:");
        // The game logs in again only after SWITCH_ACCOUNT has reached the listener.
        String sid = uc.userRequestsAccountSwitch();
        until(() -> events.contains(EventHandler.SWITCH_ACCOUNT));
        user.login();
        token = awaitLogin();
        System.out.println("  UC switch sid " + sid + " -> sdkUserID=" + token.getSdkUserID() + "; UC now signed in as " + uc.getSid());

        System.out.println("role data (enter game, level up):");
        UserExtraData data = new UserExtraData();
        data.setDataType(4);
        data.setRoleID("r1");
        data.setRoleName("hero");
        data.setRoleLevel(1);
        data.setRoleCreateTime(1700000000L);
        data.setServerID(7);
        data.setServerName("s7");
        user.submitExtraData(data);
        user.extEventFunc("{\"eventType\":\"roleUp\",\"roleID\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"2\","
                + "\"roleCTime\":\"1700000000\",\"serverID\":\"7\",\"serverName\":\"s7\"}");
        System.out.println("  UC keeps " + uc.getRoleData());

        System.out.println("pay 6.00 for order cp-1:");
        PayParams pay = new PayParams();
        pay.setOrderID("cp-1");
        // The price is in cents, so 600 is the 6.00 in the heading.
        pay.setPrice(600);
        pay.setExtension("gold=60");
        new UCPay().pay(pay);
        until(() -> printUc("onPayUserExit"));

        System.out.println("exit:");
        user.exit();
        until(() -> printUc("onExitCanceled"));
        server.stop();
    }

    /**
     * tokenData is set on the main thread before LOGIN_RESULT is dispatched, so the returned token
     * belongs to this login. A failed login leaves the earlier token in place.
     */
    private UToken awaitLogin() throws InterruptedException {
        int before = events.size();
        until(() -> events.subList(before, events.size()).contains(EventHandler.LOGIN_RESULT));
        return TaldaLiaSDK.getInstance().getUToken();
    }

    /** Prints UCSDK's new log lines of UC's answers; true once one starts with last. */
    private boolean printUc(String last) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TaldaLiaSDK_UC");
        for (; printed < logs.size(); printed++) {
            String msg = logs.get(printed).msg;
            if (msg.startsWith("on") || msg.startsWith("pay params")) System.out.println("  UC: " + msg);
        }
        // This searches every log line under the tag, not only the new ones, so a match that was
        // already logged also counts.
        return logs.stream().anyMatch(item -> item.msg.startsWith(last));
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of running the main looper and sleeping 10 ms, about ten
        // seconds, then checks once more.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("no answer");
    }
}
