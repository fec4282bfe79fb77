/*
 * Adapts the TaldaLia layer's lifecycle, login, role-data and payment calls to the UC game SDK
 * through one lazily created instance. initSDK reads the game id, installs an activity callback
 * and an event listener, and then runs the privacy check. The UC SDK itself is initialised only
 * when the POST_INIT event arrives, and that step registers eventReceiver, which onDestroy
 * unregisters. UC events land in eventReceiver, which stores the sid in sdkUserId and forwards
 * login results to TaldaLiaSDK. A UC switch request sets switchTag and clears switched, which
 * changes how the next login and the next LOGIN_RESULT behave. Payment parks the PayParams in
 * pendingOrders by order id, asks startSignTask for a signature, and pays through UC once the
 * signed result names that order.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.log.TaldaLiaLog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge between the TaldaLia layer and the UC game SDK. Login and account-switch state is
 * kept in static fields, so it is shared by every caller.
 */
public class UCSDK {
    /**
     * Sid last delivered by UC, through login success or a switch request; startLogin passes it to
     * TaldaLiaSDK and highSwitchAccount sends it back to UC as sid. It is null until one of these
     * events arrives.
     */
    private static String sdkUserId;
    private static String TAG = "TaldaLiaSDK_UC";
    /**
     * UC game id parsed from UCGAMEID; it stays 0 if only the no-argument initSDK is called, and
     * initUCSDK passes whatever value it holds on to UC.
     */
    private static int gameId = 0;
    /**
     * Built by initUCSDK and reused by login; it is null until POST_INIT has run.
     */
    private cn.gundam.sdk.shell.param.SDKParams ucsdkParams;
    /**
     * Set only by the PRIVACY_AGREED event and never cleared; onStart reports it as window focus.
     */
    private boolean privacyAgreed;
    private static UCSDK instance;
    /**
     * 1 once UC requests an account switch, 0 otherwise. login reads it to choose the passive
     * path, and LOGIN_RESULT reads it to confirm the switch to UC and reset it.
     */
    private static int switchTag = 0;
    /**
     * Limits the passive path to the first login after a switch request: that login sets it to
     * true, so a second login with switchTag still 1 takes the normal UC login instead.
     */
    private static boolean switched = false;

    private UCSDK() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static UCSDK getInstance() {
        if (instance == null) {
            instance = new UCSDK();
        }
        return instance;
    }


    /**
     * Integer.parseInt throws NumberFormatException if UCGAMEID is missing or not a number; gameId
     * then keeps its earlier value, and the exception leaves initSDK before the no-argument
     * initSDK runs.
     */
    private static void parseSDKParams(SDKParams params) {
        Log.d(TAG, "parseSDKParams");
        gameId = Integer.parseInt(params.getString("UCGAMEID"));
    }


    /**
     * The game id is parsed first so that it is already set when the POST_INIT event later starts
     * initUCSDK.
     */
    public void initSDK(SDKParams params) {
        Log.d(TAG, "initSDK");
        parseSDKParams(params);
        initSDK();
    }

    /**
     * Registers the activity callback and the event listener, then runs the privacy check; UC
     * itself is started later, by POST_INIT.
     */
    public void initSDK() {

        // Most overrides only defer to the adapter; onStart and onDestroy carry this class's work.
        TaldaLiaSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                TaldaLiaLog.d("onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
            }

            @Override
            public void onStop() {
                super.onStop();
            }

            @Override
            public void onResume() {
                super.onResume();
            }

            @Override
            public void onRestart() {
                super.onRestart();
            }

            @Override
            public void onPause() {
                super.onPause();
            }

            @Override
            public void onStart() {
                // Window focus is reported as true only after privacy has been agreed; until then
                // every onStart reports false.
                TaldaLiaLog.d("onStart");
                if (privacyAgreed) {
                    TaldaLiaLog.d("onStart: t");
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(true);
                } else {
                    TaldaLiaLog.d("onStart: f");
                    TaldaLiaSDK.getInstance().getContext().onWindowFocusChanged(false);
                }
            }

            @Override
            public void onNewIntent(Intent newIntent) {
                super.onNewIntent(newIntent);
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                // Unregisters the receiver that initUCSDK registered, so UC events stop reaching
                // this object once the activity is destroyed.
                UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
            }
        });

        TaldaLiaLog.d("onUserAgreed()");

        // Listener registered under the key "UC"; any exception thrown while handling an event is
        // caught and logged, so it never reaches EventHandler.
        EventHandler.getInstance().addListener(new IEventListener() {
            @Override
            public void onEvent(Context context, int code, boolean success, String strParams, Object objParams) {
                try {
                    switch (code) {
                        case EventHandler.POST_INIT:
                            EventHandler.getInstance().makeCallLog("TaldaLiaUser.postInit");
                            // Until this runs, ucsdkParams is null and eventReceiver is not
                            // registered with UC.
                            initUCSDK();
                            break;
                        case EventHandler.PRIVACY_AGREED:
                            privacyAgreed = true;
                            break;
                        case EventHandler.LOGIN_RESULT:
                            TaldaLiaLog.d("登录成功，融合返回UToken........");
                            // A login result that follows a UC switch request tells UC the switch
                            // is done and clears switchTag, which ends the passive path in login.
                            if (switchTag == 1) {
                                highSwitchAccount();
                                switchTag = 0;
                            }
                            break;
                    }
                } catch (Exception e) {
                    TaldaLiaLog.e("EventHandler onEvent error: " + e.toString());
                }
            }

        }, "UC");

        PrivacyActivity.checkAndShowAgreement();
    }


    /**
     * Builds the game params from gameId and the current screen orientation, initialises UC with
     * the current activity, then registers eventReceiver. An AliLackActivityException from initSdk
     * is only printed, and the receiver is registered either way.
     */
    public void initUCSDK() {
        TaldaLiaLog.d("initUCSDK with gameid = " + gameId);
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(gameId);
        if (isScreenPortrait()) {
            //竖屏
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        } else {
            //横屏
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        }

        ucsdkParams = new cn.gundam.sdk.shell.param.SDKParams();
        ucsdkParams.put("gameParams", gameParamInfo);

        try {
            UCGameSdk.defaultSdk().initSdk(TaldaLiaSDK.getInstance().getContext(), ucsdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);


    }


    /**
     * Right after a UC switch request (switchTag 1, switched false) it reports the stored sid
     * through startLogin and sets switched, without calling UC login. Otherwise it calls UC login
     * with ucsdkParams and resets both flags; for example, a second login after the same switch
     * request finds switched true and lands here.
     */
    public void login() {
        TaldaLiaLog.d("吊起登录........");
        if (switchTag == 1 && !switched) {
            TaldaLiaLog.d("进入被动切换账号方式：switchTag：" + switchTag + ", switched：" + switched);
            TaldaLiaLog.d("当前的sdkUserId为：" + sdkUserId);
            startLogin();
            switched = true;
        } else {
            TaldaLiaLog.d("走正常登录流程.......");
            try {
                Log.d(TAG, "login");
                UCGameSdk.defaultSdk().login(TaldaLiaSDK.getInstance().getContext(), ucsdkParams);
            } catch (AliLackActivityException | AliNotInitException e) {
                e.printStackTrace();
            }
            switchTag = 0;
            switched = false;
        }
    }

    SDKEventReceiver eventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.d(TAG, "onInitSucc");
            TaldaLiaSDK.getInstance().onResult(1, "init success");

        }

        @Subscribe(event = 2)
        private void onInitFailed(String data) {
            Log.d(TAG, "onInitFailed");
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The sid is stored before startLogin, which reads it from sdkUserId rather than from
            // a parameter.
            sdkUserId = sid;
            Log.d(TAG, "LoginSuccess Sid = " + sid);
            startLogin();

        }

        @Subscribe(event = 5)
        private void onLoginFailed(String desc) {
            Log.d(TAG, "onLoginFailed desc=" + desc);
        }


        @Subscribe(event = 7)
        private void onCreateOrderSucc(
                OrderInfo orderInfo) {
            Log.d(TAG, "onCreateOrderSucc orderInfo=" + orderInfo);

        }


        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            Log.d(TAG, "onPayUserExit orderInfo=" + orderInfo);
        }


        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Log.d(TAG, "onLogoutSucc");
            TaldaLiaLog.d("切换账号成功");
        }


        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.d(TAG, "onLogoutFailed");
            TaldaLiaLog.d("切换账号失败");
        }


        @Subscribe(event = 15)
        private void onExit(String desc) {
            Log.d(TAG, "onExit");
            // Ends the process with status 0 once UC reports the exit; nothing after this line
            // runs.
            System.exit(0);
        }


        @Subscribe(event = 16)
        private void onExitCanceled(String desc) {
            Log.d(TAG, "onExitCanceled");
        }


        // 此处关键代码，用于接受SDK侧账号状态的变更的回调，游戏开发者需要重点处理
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String sid) {
            // Keeps the new sid and arms the passive switch path: with switchTag 1 and switched
            // cleared, the next login reports this sid, and the next LOGIN_RESULT confirms it to
            // UC through highSwitchAccount.
            TaldaLiaLog.d("长高切换.......，当前的sid为：" + sid);
            sdkUserId = sid;
            switchTag = 1;
            switched = false;
            TaldaLiaSDK.getInstance().onSwitchAccount();

        }
    };

    /**
     * Hands the current sdkUserId to TaldaLiaSDK as the login result; it is null if no UC login or
     * switch event has arrived yet.
     */
    private void startLogin() {
        Log.d(TAG, "startLogin");
        TaldaLiaSDK.getInstance().onLoginResult(sdkUserId);

    }


    /**
     * Both UC exceptions are only printed; because onSwitchAccount runs first, the TaldaLia layer
     * hears of the switch even when the UC logout then throws.
     */
    public void switchLogin() {
        Log.d(TAG, "switchLogin");
        try {
            // The TaldaLia layer is notified before UC logout is requested.
            TaldaLiaSDK.getInstance().onSwitchAccount();
            UCGameSdk.defaultSdk().logout(TaldaLiaSDK.getInstance().getContext(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks UC to exit with the current activity and no params; unlike exit(), it lets both UC
     * exceptions reach the caller.
     */
    public void logout() throws AliNotInitException, AliLackActivityException {
        Log.d(TAG, "logout");
        Activity activity = TaldaLiaSDK.getInstance().getContext();

        UCGameSdk.defaultSdk().exit(activity, null);
    }


    public void exit() {
        Log.d(TAG, "exit");

        try {
            UCGameSdk.defaultSdk().exit(TaldaLiaSDK.getInstance().getContext(), null);
        } catch (AliLackActivityException | AliNotInitException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only data types 1 and 4 are sent to UC as role data; any other type skips the switch, and
     * the final log line runs for every type. String fields are built by concatenation, so a null
     * name is sent as "null". An IllegalArgumentException from put or submitRoleData is caught
     * along with the two UC exceptions, so a rejected field only logs.
     */
    public void submitGameData(UserExtraData data) {
        Log.d(TAG, "submitGameData");
        switch (data.getDataType()) {
            case 1:
            case 4:
                cn.gundam.sdk.shell.param.SDKParams params = new cn.gundam.sdk.shell.param.SDKParams();
                try {
                    long roleLevel = data.getRoleLevel();
                    long rct = data.getRoleCreateTime();
                    params.put("roleId", "" + data.getRoleID());
                    params.put("roleName", "" + data.getRoleName());
                    params.put("roleLevel", roleLevel);
                    params.put("roleCTime", rct);
                    params.put("zoneId", data.getServerID());
                    params.put("zoneName", "" + data.getServerName());
                    Log.d("TaldaLiaSDK", "submitGameData+ dataType = " + data.getDataType());
                    Log.d("TaldaLiaSDK", "submitGameData = " + data.toString());

                    UCGameSdk.defaultSdk().submitRoleData(TaldaLiaSDK.getInstance().getContext(), params);
                } catch (IllegalArgumentException e) {
                    TaldaLiaLog.d("IllegalArgumentException e=" + e);
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    TaldaLiaLog.d("AliNotInitException e=" + e);
                    e.printStackTrace();
                } catch (AliLackActivityException e) {
                    TaldaLiaLog.d("AliLackActivityException e=" + e);
                    e.printStackTrace();
                }
                break;
        }
        TaldaLiaLog.d("submitGameData default");

    }


    /**
     * Stores the order under its id, then asks startSignTask to sign the same fields that realPay
     * later sends. The signed result's order_id selects the stored PayParams, so the signing side
     * has to return the cpOrderId it was given.
     */
    public void pay(PayParams data) {
        Log.d(TAG, "pay PayParamssss=" + data);
        pendingOrders.put(data.getOrderID(), data);
        Map<String, String> signParams = new HashMap<>();
        signParams.put("channelID", "" + TaldaLiaSDK.getInstance().getCurrChannelId());
        signParams.put("signType", "MD5");
        signParams.put("callbackInfo", data.getExtension());
        signParams.put("notifyUrl", data.getExtension());
        // The price in cents as yuan: 600 gives "6", 650 gives "6.5".
        signParams.put("amount", BigDecimal.valueOf(data.getPrice(), 2).stripTrailingZeros().toPlainString());
        signParams.put("cpOrderId", data.getOrderID());
        signParams.put("accountId", TaldaLiaSDK.getInstance().getUToken().getSdkUserID());
        TaldaLiaSDK.getInstance().startSignTask(signParams, new IGetPaySign() {
            @Override
            public void onGetPaySignResult(String result) {
                // sign and orderId stay empty if the result is not valid JSON, and opt gives null
                // for a missing key. Either case fails the isEmpty checks, so only a result with
                // both values reaches realPay.
                String sign = "";
                String orderId = "";

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    sign = (String) jsonObject.opt("sign");
                    orderId = (String) jsonObject.opt("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                TaldaLiaLog.d("UCSDK startSignTask onGetPaySignResult=" + result);
                Log.d("shushushushushu", "UCSDK startSignTask sign = " + result + "  order_id=" + orderId);
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(sign)) {
                    PayParams payParams = pendingOrders.get(orderId);
                    Log.d("shushushushushu", "UCSDK startSignTask sign = " + result + "  orderId=" + orderId);
                    Log.d("shushushushushu", "UCSDK startSignTask payParams = " + payParams.toString());
                    realPay(sign, payParams);
                }
            }
        });

    }

    /**
     * Orders waiting for a signature, keyed by cpOrderId; pay adds entries and realPay removes
     * them.
     */
    private Map<String, PayParams> pendingOrders = new HashMap<>();

    /**
     * Rebuilds the fields that were signed, adds the sign, and pays through UC. The order leaves
     * pendingOrders before the UC call, so an exception from pay does not keep it there.
     */
    public void realPay(String sign, PayParams data) {

        cn.gundam.sdk.shell.param.SDKParams ucParams = new cn.gundam.sdk.shell.param.SDKParams();

        Map<String, String> params = new HashMap<>();
        params.put("callbackInfo", data.getExtension());
        params.put("notifyUrl", data.getExtension());
        // Same cents-to-yuan conversion as the signed request, so the amount string matches what
        // was signed; 1999 gives "19.99".
        params.put("amount", BigDecimal.valueOf(data.getPrice(), 2).stripTrailingZeros().toPlainString());
        params.put("cpOrderId", data.getOrderID());
        params.put("accountId", TaldaLiaSDK.getInstance().getUToken().getSdkUserID());
        params.put("signType", "MD5");
        Map<String, Object> map = new HashMap<>();
        map.putAll(params);
        ucParams.putAll(map);
        ucParams.put("sign", sign);
        TaldaLiaLog.d("UCSDK *************************");
        TaldaLiaLog.d("UCSDK callUCPay params=" + ucParams.toString());
        TaldaLiaLog.d("UCSDK *************************");
        Log.d(TAG, "pay paramssss=" + ucParams);

        pendingOrders.remove(data.getOrderID());
        try {
            Log.d(TAG, "UCGameSdk.defaultSdk().pay(TaldaLiaSDK.getInstance().getContext(), params);");
            UCGameSdk.defaultSdk().pay(TaldaLiaSDK.getInstance().getContext(), ucParams);
        } catch (IllegalArgumentException e) {
            TaldaLiaLog.d("IllegalArgumentException e=" + e);
            e.printStackTrace();
        } catch (AliLackActivityException | AliNotInitException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for ORIENTATION_PORTRAIT; landscape and undefined orientations both select
     * LANDSCAPE in initUCSDK.
     */
    public boolean isScreenPortrait() {
        return Configuration.ORIENTATION_PORTRAIT == TaldaLiaSDK.getInstance().getContext().getResources().getConfiguration().orientation;
    }

    /**
     * Reports to UC that the switch succeeded, passing the sid UC sent with the request and the
     * account id from the current TaldaLia token. Any exception from building or sending the
     * params is only logged.
     */
    public void highSwitchAccount() {
        try {
            TaldaLiaLog.d("长高切换当前UIC：" + TaldaLiaSDK.getInstance().getUToken().getUserID());
            cn.gundam.sdk.shell.param.SDKParams ucParams = new cn.gundam.sdk.shell.param.SDKParams();
            ucParams.put("success", true);
            ucParams.put("sid", sdkUserId);
            ucParams.put("account_id", TaldaLiaSDK.getInstance().getUToken().getSdkUserID());
            UCGameSdk.defaultSdk().switchAccountCallback(TaldaLiaSDK.getInstance().getContext(), ucParams);
        } catch (Exception e) {
            TaldaLiaLog.d("长高切换异常：" + e);
        }


    }
}
