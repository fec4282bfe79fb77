/*
 * Acts as Unity calling GameGuard's statics after MainAct is up, then reads the SYRiskControl
 * singleton's fields to show where each call landed.
 */
package com.taldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sy.check.plugin.SYRiskControl;
import com.taldalia.gameguard.GameGuard;
import com.taldalia.sytools.MainAct;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity: starts MainAct, then calls GameGuard's statics and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGuard {
    @Test
    public void run() {
        // MainAct is set up first, so GameGuard runs with an activity in place.
        Robolectric.buildActivity(MainAct.class).setup();
        for (String key : new String[] {"k7Guard", "no key!"}) {
            GameGuard.init(key, enable -> System.out.println("GameGuard init(" + key + ") -> onMsg(" + enable + ")"));
            // Running the main looper after each init lets anything GameGuard posted reach the
            // callback before the next key is tried.
            shadowOf(Looper.getMainLooper()).idle();
        }
        SYRiskControl plugin = SYRiskControl.getInstance();
        GameGuard.setRoleInfo("acc1", "r9", "Mage", "S1", "s01", "{\"lv\":3}");
        System.out.println("GameGuard setRoleInfo -> plugin has " + Arrays.toString(plugin.roleInfo));
        GameGuard.dataAcquisition("acc1");
        System.out.println("GameGuard dataAcquisition(acc1) -> plugin collects for " + plugin.acquisitionAccountId);
        GameGuard.unDataAcquisition();
        System.out.println("GameGuard unDataAcquisition -> plugin collects for " + plugin.acquisitionAccountId);
        GameGuard.setDomainName("guard.example.com");
        System.out.println("GameGuard setDomainName -> plugin has " + plugin.domainName);
    }
}
