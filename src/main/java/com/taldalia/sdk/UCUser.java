/*
 * Implements IUser for the UC channel by forwarding login, switch, logout, exit and role data to
 * the UCSDK singleton. The constructor starts UCSDK with the channel's params, and any failure
 * there is only printed. Interface methods with no UC counterpart are left empty or return null,
 * false or an empty string, and isSupportMethod answers from a fixed list of names. Extended
 * functions go to the plugin registry first; code 8 is handled here as a store jump whose outcome
 * is reported back to TaldaLiaSDK.
 */
package com.taldalia.sdk;

import android.app.Activity;
import android.content.Context;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;

import com.taldalia.sdk.extension.plugin.TaldaLiaExtraPlugin;
import com.taldalia.sdk.extension.plugin.TaldaLiaPlugins;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.utils.Arrays;

import org.json.JSONObject;

public class UCUser implements IUser {

    /**
     * Lookup list for isSupportMethod; a method name missing from it is reported as unsupported
     * even if this class implements it.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "switchLogin",
            "logout",
            "exit",
            "submitExtraData",
            "getCurrChannel",
            "getSubChannel"
    };

    /**
     * Catching Exception here also covers a bad UCGAMEID, which stops UCSDK.initSDK before its
     * callbacks and event listener are registered.
     */
    public UCUser(Activity context) {
        try {
            UCSDK.getInstance().initSDK(TaldaLiaSDK.getInstance().getChannelInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Answers from supportedMethods alone, through the project's Arrays.contain helper.
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public void exit() {
        UCSDK.getInstance().exit();
    }

    @Override
    public void login() {
        UCSDK.getInstance().login();
    }

    @Override
    public void loginCustom(String customInfo) {

    }

    @Override
    public void logout() {
        // UCSDK.logout asks UC to exit; its two checked exceptions are only printed here, so
        // callers never see them.
        try {
            UCSDK.getInstance().logout();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postGiftCode(String code) {

    }


    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void queryProducts() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        UCSDK.getInstance().submitGameData(data);
    }

    @Override
    public void extEventFunc(String data) {
        // Role events go to ReportHelper, not to the UC SDK.
        ReportHelper.getInstance().roleEvent(data);
    }

    @Override
    public void switchLogin() {
        // UCSDK tells the TaldaLia layer about the switch before it asks UC to log out.
        UCSDK.getInstance().switchLogin();
    }


    @Override
    public void SpecialPrivilegeDetection(int code) {

    }





    @Override
    public String getCurrChannel(Context context) {
        // The numeric channel id is turned into a string by concatenation with an empty string.
        return "" + TaldaLiaSDK.getInstance().getCurrChannelId();
    }

    @Override
    public String getSubChannel(Context context) {
        return "" + TaldaLiaSDK.getInstance().getSubChannelId();
    }

    @Override
    public void queryAge(int code) {

    }

    @Override
    public void queryBindPhone(int code) {

    }

    @Override
    public void userExtraMethodEntrance(int code) {

    }

    @Override
    public void realName() {

    }

    @Override
    public String querySwitchStatus(JSONObject jsonObject) {
        return null;
    }

    @Override
    public void scanningFunction(Context context, String data) {
        TaldaLiaLog.d("scanningFunction " + data);

    }

    @Override
    public void extendedFunctionInterface(Context context, int code, String data) {
        // Plugins get the first chance: if handleExtendedFunction returns true, the code is not
        // handled here. Only code 8 is handled locally; every other code is ignored.
        TaldaLiaLog.d("LeLanUser.extendedFunctionInterface() code=" + code + " msg=" + data);
        if (TaldaLiaPlugins.getInstance().handleExtendedFunction(context, code, data)) {
            return;
        }
        switch (code) {
            case 8:
                // Passes the current app's package name and a target package to the store jump.
                // Both outcomes report back under code 8 with the listener's message, and only the
                // success flag tells them apart.
                TaldaLiaExtraPlugin.jumpToStore(TaldaLiaSDK.getInstance().getContext(), TaldaLiaSDK.getInstance().getContext().getPackageName(), "cn.ninegame.gamemanager", new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        TaldaLiaLog.d("jumpToStore.onSuccess: code=" + code + " msg=" + msg);
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8, true, msg);
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        TaldaLiaLog.d("jumpToStore.onFail: code=" + code + " msg=" + msg);
                        TaldaLiaSDK.getInstance().onExtendedFunctionInterfaceResult(8, false, msg);
                    }
                });
                break;
        }
    }

    @Override
    public String parameterObtainInterface(Context context, int code, String data) {
        return null;
    }

    @Override
    public String getChannelDealer(Context context) {
        return "uc";
    }

    @Override
    public String getADParams(Context context) {
        return "";
    }

}
