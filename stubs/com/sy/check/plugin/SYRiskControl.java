// Stand-in for the risk-control plugin SYRiskControl (a server-backed service). init takes the
// plugin's app key and answers later on the activity's main looper: enabled when the key is
// well-formed (non-empty, letters and digits only), otherwise not. The other calls are only kept,
// so that a run can show what reached the plugin.
package com.sy.check.plugin;

import android.app.Activity;
import android.os.Handler;

import com.sy.check.plugin.callback.SYCallback;

public class SYRiskControl {
    private static final SYRiskControl INSTANCE = new SYRiskControl();

    public String domainName;
    public String[] roleInfo;
    // The account whose data is being collected; null when collection is off.
    public String acquisitionAccountId;

    public static SYRiskControl getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appKey, SYCallback callback) {
        boolean enable = appKey != null && appKey.matches("[A-Za-z0-9]+");
        new Handler(activity.getMainLooper()).post(() -> callback.result(enable));
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setRoleInfo(String accountId, String roleId, String roleName, String serverName,
            String serverId, String gameJson) {
        roleInfo = new String[] {accountId, roleId, roleName, serverName, serverId, gameJson};
    }

    public void dataAcquisition(String accountId) {
        acquisitionAccountId = accountId;
    }

    public void unDataAcquisition() {
        acquisitionAccountId = null;
    }
}
