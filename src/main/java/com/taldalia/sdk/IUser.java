/*
 * Lists the user functions a channel implements. Several of them report results as events instead
 * of return values.
 */
package com.taldalia.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * A channel's user functions; the game calls them after handing its activity to TaldaLiaSDK.
 */
public interface IUser {

    /**
     * Lets the game ask, by method name, whether the channel implements a function before calling
     * it.
     */
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String customInfo);

    void switchLogin();

    void logout();

    void exit();

    void postGiftCode(String code);

    void queryAntiAddiction();

    void queryProducts();

    void realNameRegister();

    boolean showAccountCenter();

    void submitExtraData(UserExtraData data);

    void extEventFunc(String data);

    void SpecialPrivilegeDetection(int code);

    String getCurrChannel(Context context);

    String getSubChannel(Context context);

    void queryAge(int code);

    void queryBindPhone(int code);

    void userExtraMethodEntrance(int code);

    void realName();

    String querySwitchStatus(JSONObject jsonObject);

    void scanningFunction(Context context, String data);

    /**
     * The result comes back through TaldaLiaSDK.onExtendedFunctionInterfaceResult as
     * EXTENDED_FUNCTION_RESULT, with code boxed as objParams.
     */
    void extendedFunctionInterface(Context context, int code, String data);

    /**
     * Unlike extendedFunctionInterface, this answers synchronously with a String.
     */
    String parameterObtainInterface(Context context, int code, String data);

    String getChannelDealer(Context context);

    String getADParams(Context context);
}
