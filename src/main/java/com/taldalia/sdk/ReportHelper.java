/*
 * Channel reporting helper, held as a lazily created singleton without locking. roleEvent parses a
 * JSON string of role data, copies selected fields into UC SDKParams and, for role creation,
 * level-up and login events, submits them through ucDataUpload. reportEvent only logs its
 * arguments, and onLifeCycle takes no action in any branch.
 */
package com.taldalia.sdk;

import android.util.Log;

import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;

import com.taldalia.sdk.log.TaldaLiaLog;

import org.json.JSONObject;

/**
 * 渠道数据上报
 */
public class ReportHelper {

    //渠道判定的标志
    public static final String LOGIN_TYPE_DEFAULT = "LOGIN_TYPE_DEFAULT";// 默认
    public static final String LOGIN_TYPE_HUAWEI = "LOGINTYPE_HUAWEI";

    public static final String TAG = "ReportHelper";

    private static ReportHelper instance;

    private String loginType;

    private ReportHelper() {
        Log.d(TAG, "ReportHelper init");
    }

    public static ReportHelper getInstance() {
        if (instance == null) {
            instance = new ReportHelper();
        }
        return instance;
    }

    public void setLoginType(String type) {
        loginType = type;
    }

    private String referrer = "";
    private String clickTime = "";
    private String installTime = "";
    private static final String REFERRER_PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";

    /**
     * Every case, including unknown names, falls through to break, so no lifecycle name triggers
     * any work.
     */
    public void onLifeCycle(String lifeCycle) {
        switch (lifeCycle) {
            case "onStart":
                break;
            case "onResume":
            case "onPause":
            case "onStop":
                break;
            default:
                break;
        }
    }

    /**
     * 上报事件方法
     * @param eventType 事件类型
     * @param eventMsg 事件数据
     */
    public void reportEvent(String eventType, String eventMsg) {
        TaldaLiaLog.d("reportEvent: " + eventType + ", eventMsg:" + eventMsg);
    }

    /**
     * 角色数据上报
     * @param data 角色数据
     */
    public void roleEvent(String data) {
        TaldaLiaLog.d("ReportHelper.roleEvent: "+data);

        String eventType = "";
        String serverID = "";
        String serverName = "";
        String roleID = "";
        String roleName = "";
        String roleCTime = "";
        String roleLevel = "";
        try {
            JSONObject json = new JSONObject(data);

            // optString returns "" for missing keys, so absent fields never throw; only a JSON
            // parse failure reaches the catch.
            eventType = json.optString("eventType");

            serverID = json.optString("serverID");

            serverName = json.optString("serverName");

            roleID = json.optString("roleID");

            roleName = json.optString("roleName");

            roleCTime = json.optString("roleCTime");

            roleLevel = json.optString("roleLevel");

            json.optString("roleGender");

            json.optString("vip");

            json.optString("professionID");

            json.optString("professionName");

            json.optString("moneyNum");

            json.optString("power");

            json.optString("partyName");

            json.optString("dailyActive");

            json.optString("innerVersion");


        } catch (Exception e) {
            TaldaLiaLog.d("extEventFunc json error: " + e.getMessage());
        }

        // The incoming serverID and serverName are sent under the keys zoneId and zoneName.
        cn.gundam.sdk.shell.param.SDKParams params = new cn.gundam.sdk.shell.param.SDKParams();
        try {
            params.put("roleId", roleID);
            params.put("roleName", roleName);
            params.put("roleLevel", roleLevel);
            params.put("roleCTime", roleCTime);
            params.put("zoneId", serverID);
            params.put("zoneName", serverName);
            Log.d("TaldaLiaSDK", "submitGameData = " + data);
        } catch (Exception e) {
            e.printStackTrace();
            TaldaLiaLog.d("UC角色上报传参失败");
        }
        switch (eventType) {
            case "roleCreate":
                ucDataUpload(params);
                break;
            case "roleUp":
                ucDataUpload(params);
                break;
            case "roleLogin":
                ucDataUpload(params);
                break;
            // selectServer is recognised but deliberately not uploaded, unlike the
            // unsupported-type branch, which logs.
            case "selectServer":
                break;
            default:
                TaldaLiaLog.d("Unsupported eventType: " + eventType);
                break;
        }
    }

    /**
     * Submits with the SDK-wide context from TaldaLiaSDK. The two checked exceptions, thrown when
     * the UC SDK is not initialised or lacks an activity, are logged and swallowed, so callers
     * never see a failure.
     */
    public void ucDataUpload(cn.gundam.sdk.shell.param.SDKParams params){
        try {
            UCGameSdk.defaultSdk().submitRoleData(TaldaLiaSDK.getInstance().getContext(), params);
        } catch (AliNotInitException e) {
            e.printStackTrace();
            TaldaLiaLog.d("上报失败 AliNotInitException");
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            TaldaLiaLog.d("上报失败 AliLackActivityException");
        }
    }

}
