// Stand-in for the UC game SDK (sign-in and billing service): checks each call as the service would,
// and answers with events posted on the main looper to the registered receivers' @Subscribe methods.
// Events: 1 init success, 2 init failed, 4 login (a new sid), 7 order made, 8 user left the order
// unpaid (the billing stand-in never reports paid), 13 logout, 16 exit cancelled by the user,
// 23 account switch asked by the user (userRequestsAccountSwitch).
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private static final String[] PAY_FIELDS = {"amount", "cpOrderId", "accountId", "signType", "sign"};
    private static final String[] ROLE_FIELDS = {"roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName"};

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private final List<SDKParams> roleData = new CopyOnWriteArrayList<>();
    private volatile ParamInfo gameParams;
    private volatile String sid;
    private volatile String switchSid;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        Object info = params == null ? null : params.get("gameParams");
        if (!(info instanceof ParamInfo) || ((ParamInfo) info).getGameId() <= 0
                || ((ParamInfo) info).getOrientation() == null) {
            post(2, "gameParams needs a game id and an orientation");
            return;
        }
        gameParams = (ParamInfo) info;
        post(1, null);
    }

    /**
     * Signs in at once with a fresh random sid and no user step. The real SDK has the user sign in
     * on its own screens first.
     */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        sid = newSid();
        post(4, sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        sid = null;
        post(13, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        // Always reports a cancel, so a game never sees an exit go through here. The real SDK
        // shows an exit dialog in which the user can also confirm.
        post(16, "user cancelled exit");
    }

    public void submitRoleData(Context context, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(context);
        requireFields(params, ROLE_FIELDS);
        roleData.add(params);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        requireFields(params, PAY_FIELDS);
        String amount = params.get("amount").toString();
        try {
            if (Double.parseDouble(amount) <= 0) {
                throw new IllegalArgumentException("amount must be positive: " + amount);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("amount is not a number: " + amount);
        }
        OrderInfo order = new OrderInfo(newSid(), params.get("cpOrderId").toString(), amount,
                params.get("accountId").toString());
        post(7, order);
        post(8, order);
    }

    public void switchAccountCallback(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (switchSid == null || params == null || !Boolean.TRUE.equals(params.get("success"))
                || !switchSid.equals(params.get("sid"))) {
            throw new IllegalArgumentException("no switch to the account of " + params);
        }
        sid = switchSid;
        switchSid = null;
    }

    /** Plays a UC user asking, inside UC's own screens, to switch to another account: event 23 with its new sid. */
    public String userRequestsAccountSwitch() {
        switchSid = newSid();
        post(23, switchSid);
        return switchSid;
    }

    /** The sid of the account UC has signed in (login, or a switch the game confirmed); null after logout. */
    public String getSid() {
        return sid;
    }

    /** The game parameters accepted at init. */
    public ParamInfo getGameParams() {
        return gameParams;
    }

    /** Every role data set accepted by submitRoleData, in order. */
    public List<SDKParams> getRoleData() {
        return Collections.unmodifiableList(new ArrayList<>(roleData));
    }

    private void check(Context context) throws AliLackActivityException, AliNotInitException {
        requireActivity(context);
        if (gameParams == null) {
            throw new AliNotInitException("initSdk has not succeeded");
        }
    }

    private static void requireActivity(Context context) throws AliLackActivityException {
        if (!(context instanceof Activity)) {
            throw new AliLackActivityException("an activity is needed");
        }
    }

    private static void requireFields(SDKParams params, String[] names) {
        for (String name : names) {
            Object value = params == null ? null : params.get(name);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException("missing " + name);
            }
        }
    }

    private static String newSid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void post(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                deliver(receiver, event, arg);
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || s.event() != event) {
                    continue;
                }
                m.setAccessible(true);
                try {
                    if (m.getParameterCount() == 1) {
                        m.invoke(receiver, arg);
                    } else {
                        m.invoke(receiver);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
