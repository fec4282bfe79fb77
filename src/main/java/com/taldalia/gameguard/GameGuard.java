/*
 * Static bridge that Unity calls to reach the SYRiskControl plugin, logging each call's arguments
 * before forwarding them unchanged. init passes UnityPlayer.currentActivity and the given string
 * to the plugin, and stores the caller's GuardCb in a static field. The plugin's boolean result is
 * then relayed to that callback. The other methods forward account, role and domain data to the
 * same plugin singleton.
 */
package com.taldalia.gameguard;

import android.util.Log;

import com.sy.check.plugin.SYRiskControl;
import com.sy.check.plugin.callback.SYCallback;
import com.unity3d.player.UnityPlayer;

public class GameGuard {

    private static String _Tag = "Unity GameGuard";
    /**
     * Replaced on every init; the anonymous callback reads this field when the result arrives, so
     * it reaches whichever GuardCb was stored most recently.
     */
    private static GuardCb _Cb;

    public static void dataAcquisition(String accountId) {
        Log.d(_Tag, "dataAcquisition: " + accountId);
        SYRiskControl.getInstance().dataAcquisition(accountId);
    }

    public static void init(String str, GuardCb cb) {
        Log.d(_Tag, "init: " + str);
        _Cb = cb;
        SYRiskControl
            .getInstance()
            .init(
                UnityPlayer.currentActivity,
                str,
                new SYCallback() {

                    @Override
                    public void result(boolean enable) {
                        // The null check lets init be called with a null GuardCb; the result is
                        // then only logged.
                        Log.d(_Tag, "result: " + enable);
                        if (_Cb != null) {
                            _Cb.onMsg(enable);
                        }
                    }
                }
            );
    }

    public static void setDomainName(String domainName) {
        SYRiskControl.getInstance().setDomainName(domainName);
    }

    /**
     * All six values are logged at debug level, including gameJson as given, and then passed to
     * the plugin in the same order.
     */
    public static void setRoleInfo(
        String accountId,
        String roleId,
        String roleName,
        String serverName,
        String serverId,
        String gameJson
    ) {
        Log.d(_Tag, "setRoleInfo accountId : " + accountId);
        Log.d(_Tag, "setRoleInfo roleId : " + roleId);
        Log.d(_Tag, "setRoleInfo roleName : " + roleName);
        Log.d(_Tag, "setRoleInfo serverName : " + serverName);
        Log.d(_Tag, "setRoleInfo serverId : " + serverId);
        Log.d(_Tag, "setRoleInfo gameJson : " + gameJson);
        SYRiskControl
            .getInstance()
            .setRoleInfo(accountId, roleId, roleName, serverName, serverId, gameJson);
    }

    public static void unDataAcquisition() {
        Log.d(_Tag, "unDataAcquisition");
        SYRiskControl.getInstance().unDataAcquisition();
    }
}
