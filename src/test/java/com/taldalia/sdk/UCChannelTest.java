/*
 * Runs the UC channel through UCUser and UCPay, with UCGameSdk's default instance and a
 * TaldaLiaServer started on port 18881 for each test. Every test begins with the game activity
 * given to the SDK, a UCUser created for it, and the privacy agreement it starts accepted, which
 * leads to init. Results arrive as EventHandler events, recorded as {code, ok, string, object},
 * and as log lines. Both may come from other threads, so until polls while idling the main looper.
 * Login, account switch, logout, exit, role data, payment signing, supported methods and the store
 * function are all checked through these events, log lines and the UC instance's recorded state.
 */
package com.taldalia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.tool.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import server.TaldaLiaServer;

/** The UC channel as a game uses it: UCUser / UCPay against the UC stand-in and the TaldaLia server on 18881. */
@RunWith(RobolectricTestRunner.class)
public class UCChannelTest {
    /**
     * Each entry is {code, ok, string, object} in arrival order; await takes entries out of it.
     */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * One shared instance, so its role data and session id carry over between tests.
     */
    private final UCGameSdk uc = UCGameSdk.defaultSdk();
    private TaldaLiaServer server;
    private ActivityController<Activity> game;
    private Activity act;
    private UCUser user;

    @Before
    public void start() throws Exception {
        server = new TaldaLiaServer().start(18881);
        // Adding under this name replaces the listener an earlier test left.
        EventHandler.getInstance().addListener((c, code, ok, s, o) -> events.add(new Object[]{code, ok, s, o}), "UCChannelTest");
        game = Robolectric.buildActivity(Activity.class).setup();
        act = game.get();
        TaldaLiaSDK.getInstance().setContext(act);
        user = new UCUser(act);
        // Creating UCUser starts the privacy agreement from the game activity; agreeing to it lets
        // init proceed.
        Intent agreement = shadowOf(act).getNextStartedActivity();
        Robolectric.buildActivity(PrivacyActivity.class, agreement).setup().get()
                .findViewById(R.id.taldalia_privacy_agree).performClick();
    }

    @After
    public void stop() {
        // Frees the port so the next test can start its own server on it.
        server.stop();
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep, about ten seconds, idling the main looper
        // each round so posted callbacks run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private Object[] find(int code) {
        for (Object[] e : events) {
            // Codes are boxed Integers, so equals compares values.
            if (e[0].equals(code)) return e;
        }
        return null;
    }

    /** The event's first arrival, taken off the list. */
    private Object[] await(int code) throws InterruptedException {
        until(() -> find(code) != null);
        Object[] e = find(code);
        // Removing the entry lets a later await for the same code wait for the next arrival.
        events.remove(e);
        return e;
    }

    private static List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) found.add(item.msg);
        }
        return found;
    }

    private static String sdkUserId(String sid) {
        // The expected user id is the first 16 characters of TaldaLiaServer.md5 of the UC session
        // id.
        return TaldaLiaServer.md5(sid).substring(0, 16);
    }

    private UToken login() throws InterruptedException {
        user.login();
        // The token is the event's object, and a failed login fails here.
        Object[] e = await(EventHandler.LOGIN_RESULT);
        assertEquals(true, e[1]);
        return (UToken) e[3];
    }

    private static String roleIds(List<SDKParams> sent) {
        StringBuilder ids = new StringBuilder();
        // The role ids in send order, separated by spaces.
        for (SDKParams p : sent) ids.append(p.get("roleId")).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void initAfterAgreement() throws Exception {
        // Code 1 carries the init message, and the agreement event must have arrived too.
        assertEquals("init success", await(1)[2]);
        assertNotNull(find(EventHandler.PRIVACY_AGREED));
        // The game id given to UC is the UCGAMEID channel value parsed as an int; a portrait
        // screen gives PORTRAIT.
        assertEquals(Integer.parseInt(TaldaLiaSDK.getInstance().getChannelInfo().getString("UCGAMEID")), uc.getGameParams().getGameId());
        assertEquals(UCOrientation.PORTRAIT, uc.getGameParams().getOrientation());
    }

    @Test
    public void loginReportsTheServersToken() throws Exception {
        await(1);
        UToken token = login();
        assertEquals(sdkUserId(uc.getSid()), token.getSdkUserID());
        assertSame(token, TaldaLiaSDK.getInstance().getUToken());
    }

    @Test
    public void ucSwitchRequestIsReportedByTheNextLogin() throws Exception {
        await(1);
        login();
        // Returns the new session id, and the channel reports SWITCH_ACCOUNT.
        String sid = uc.userRequestsAccountSwitch();
        await(EventHandler.SWITCH_ACCOUNT);
        // The next login reports the switched account without opening UC login, so the session id
        // stays the one returned above.
        user.login();
        assertEquals(sdkUserId(sid), ((UToken) await(EventHandler.LOGIN_RESULT)[3]).getSdkUserID());
        // UC login was not opened, and LOGIN_RESULT confirmed the switch to UC.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sid, uc.getSid());
    }

    @Test
    public void switchLoginLogsOutOfUc() throws Exception {
        await(1);
        login();
        // Switching logs out of UC; the logout is confirmed by a log line, and the session id
        // becomes null.
        user.switchLogin();
        await(EventHandler.SWITCH_ACCOUNT);
        until(() -> !logs("TaldaLiaSDK_UC", "onLogoutSucc").isEmpty());
        assertNull(uc.getSid());
    }

    @Test
    public void logoutAndExitRunUcExitWhichTheUserCancels() throws Exception {
        await(1);
        user.logout();
        user.exit();
        // Both logout and exit run UC's exit, which the user cancels each time, giving two log
        // lines.
        until(() -> logs("TaldaLiaSDK_UC", "onExitCanceled").size() == 2);
    }

    @Test
    public void submitExtraDataSendsTypes1And4() throws Exception {
        await(1);
        // Role data already recorded by earlier tests is skipped by starting from this size.
        int before = uc.getRoleData().size();
        for (int type = 1; type <= 5; type++) {
            UserExtraData d = new UserExtraData();
            d.setDataType(type);
            d.setRoleID("r" + type);
            d.setRoleName("hero");
            d.setRoleLevel(30);
            d.setRoleCreateTime(1700000000L);
            d.setServerID(7);
            d.setServerName("s7");
            user.submitExtraData(d);
        }
        List<SDKParams> sent = uc.getRoleData();
        // Of data types 1 to 5, only 1 and 4 reach UC.
        assertEquals("r1 r4", roleIds(sent.subList(before, sent.size())));
        SDKParams last = sent.get(sent.size() - 1);
        // The last sent entry is r4; level and creation time are sent as long, server id as int,
        // and the server name as the zone name.
        assertEquals(30L, last.get("roleLevel"));
        assertEquals(1700000000L, last.get("roleCTime"));
        assertEquals(7, last.get("zoneId"));
        assertEquals("s7", last.get("zoneName"));
    }

    @Test
    public void extEventFuncSendsRoleEvents() throws Exception {
        await(1);
        int before = uc.getRoleData().size();
        for (String type : new String[]{"roleCreate", "roleUp", "roleLogin", "selectServer"}) {
            // Numbers are sent as strings in this JSON; selectServer is the one type that sends
            // nothing.
            user.extEventFunc("{\"eventType\":\"" + type + "\",\"roleID\":\"" + type + "\",\"roleName\":\"hero\","
                    + "\"roleLevel\":\"3\",\"roleCTime\":\"1700000000\",\"serverID\":\"9\",\"serverName\":\"s9\"}");
        }
        // Malformed JSON sends nothing and logs one error under the "TaldaLiaSDK" tag.
        user.extEventFunc("{not json");
        List<SDKParams> sent = uc.getRoleData();
        assertEquals("roleCreate roleUp roleLogin", roleIds(sent.subList(before, sent.size())));
        assertEquals(1, logs("TaldaLiaSDK", "extEventFunc json error").size());
    }

    @Test
    public void payIsSignedThenLeftUnpaidInUc() throws Exception {
        await(1);
        String account = login().getSdkUserID();
        PayParams p = new PayParams();
        p.setOrderID("cp-1");
        // The price is in cents: 650 becomes the amount 6.5.
        p.setPrice(650);
        p.setExtension("ext");
        new UCPay().pay(p);
        until(() -> !logs("TaldaLiaSDK_UC", "onPayUserExit").isEmpty());
        // The signed text lists its keys in alphabetical order as key=value pairs joined by &; the
        // extension is sent as both callbackInfo and notifyUrl.
        String sign = TaldaLiaServer.md5("accountId=" + account + "&amount=6.5&callbackInfo=ext&channelID="
                + TaldaLiaSDK.getInstance().getCurrChannelId() + "&cpOrderId=cp-1&notifyUrl=ext&signType=MD5");
        assertTrue(logs("TaldaLiaSDK_UC", "pay paramssss=").get(0).contains("sign=" + sign));
        String order = "cpOrderId=cp-1, amount=6.5, accountId=" + account + "}";
        // The created order and the user's exit from payment both end with the same order summary.
        assertTrue(logs("TaldaLiaSDK_UC", "onCreateOrderSucc").get(0).endsWith(order));
        assertTrue(logs("TaldaLiaSDK_UC", "onPayUserExit").get(0).endsWith(order));
    }

    @Test
    public void channelNamesAndSupportedMethods() {
        // Channel and sub-channel names are the TALDALIA_CHANNELID and TALDALIA_SUBCHANNELID
        // channel values.
        assertEquals(TaldaLiaSDK.getInstance().getChannelInfo().getString("TALDALIA_CHANNELID"), user.getCurrChannel(act));
        assertEquals(TaldaLiaSDK.getInstance().getChannelInfo().getString("TALDALIA_SUBCHANNELID"), user.getSubChannel(act));
        assertEquals("uc", user.getChannelDealer(act));
        assertTrue(user.isSupportMethod("switchLogin"));
        assertFalse(user.isSupportMethod("pay"));
        assertTrue(new UCPay().isSupportMethod("pay"));
        assertFalse(new UCPay().isSupportMethod("login"));
    }

    @Test
    public void extendedFunction8OpensTheStoreAndReports() throws Exception {
        // Runs without waiting for init; with no activity that can open the store link, the result
        // is false and the object is 8.
        user.extendedFunctionInterface(act, 8, "");
        Object[] e = await(EventHandler.EXTENDED_FUNCTION_RESULT);
        assertEquals(false, e[1]);
        assertEquals(8, e[3]);
        ComponentName page = new ComponentName("cn.ninegame.gamemanager", "Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        // Registers an activity in the store package that takes VIEW intents with the market
        // scheme, so the next call can open it.
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(page, filter);
        user.extendedFunctionInterface(act, 8, "");
        e = await(EventHandler.EXTENDED_FUNCTION_RESULT);
        assertEquals(true, e[1]);
        // The store link names the game's own package.
        assertEquals("market://details?id=" + act.getPackageName(), shadowOf(act).getNextStartedActivity().getDataString());
    }

    // The rules these rest on.

    @Test
    @Config(qualifiers = "land")
    public void anyOrientationButPortraitIsLandscape() throws Exception {
        await(1);
        // With a landscape screen, UC is given LANDSCAPE.
        assertEquals(UCOrientation.LANDSCAPE, uc.getGameParams().getOrientation());
    }

    @Test
    public void aSwitchRequestIsReportedOnceThenLoginOpensUc() throws Exception {
        await(1);
        login();
        // A switch request is reported once; the login after it uses that account, and the one
        // after that opens UC again.
        String sid = uc.userRequestsAccountSwitch();
        await(EventHandler.SWITCH_ACCOUNT);
        user.login();
        await(EventHandler.LOGIN_RESULT);
        UToken next = login();
        // The second login made a new UC session, and the token follows it.
        assertNotEquals(sid, uc.getSid());
        assertEquals(sdkUserId(uc.getSid()), next.getSdkUserID());
    }

    @Test
    public void ordersInFlightPayTheirOwnAmountToTheCent() throws Exception {
        await(1);
        login();
        // Prices in cents: 1000, 299 and 99 must come out as 10, 2.99 and 0.99.
        String[][] orders = {{"cp-a", "1000"}, {"cp-b", "299"}, {"cp-c", "99"}};
        for (String[] o : orders) {
            PayParams p = new PayParams();
            p.setOrderID(o[0]);
            p.setPrice(Integer.parseInt(o[1]));
            p.setExtension("x");
            new UCPay().pay(p);
        }
        // All three payments are signed before any order result is checked.
        until(() -> logs("TaldaLiaSDK_UC", "pay paramssss=").size() == 3);
        // Runs the posted order callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> made = logs("TaldaLiaSDK_UC", "onCreateOrderSucc");
        assertEquals(3, made.size());
        String all = String.join("\n", made);
        // The trailing comma makes each check match the whole amount, not just a prefix of it.
        assertTrue(all.contains("cpOrderId=cp-a, amount=10,"));
        assertTrue(all.contains("cpOrderId=cp-b, amount=2.99,"));
        assertTrue(all.contains("cpOrderId=cp-c, amount=0.99,"));
    }

    @Test
    public void ucAnswersStopWhenTheGameActivityIsDestroyed() throws Exception {
        await(1);
        // After the game activity is destroyed, UC events no longer reach EventHandler.
        game.pause().stop().destroy();
        uc.userRequestsAccountSwitch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(EventHandler.SWITCH_ACCOUNT));
    }
}
