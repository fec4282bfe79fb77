/*
 * Checks the static GameGuard front end against the SYRiskControl singleton, whose fields the
 * tests read directly. Init results are delivered through the main looper, so each init test idles
 * the looper before it checks. Each result goes to the callback passed to the most recent init,
 * and a null callback drops it. The other calls only copy their arguments into plugin fields.
 */
package com.taldalia.gameguard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sy.check.plugin.SYRiskControl;
import com.taldalia.sytools.MainAct;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameGuardTest {
    /**
     * The same singleton GameGuard writes to, so values set in one test can still be there in the
     * next.
     */
    private final SYRiskControl plugin = SYRiskControl.getInstance();
    private final List<Boolean> got = new ArrayList<>();

    @Before
    public void startUnity() {
        // Building MainAct sets UnityPlayer.currentActivity, as BridgeTest's isRoot check shows.
        Robolectric.buildActivity(MainAct.class).setup();
    }

    @Test
    public void initResultReachesCb() {
        GameGuard.init("k7Guard", got::add);
        // The result is posted, so the callback has not run until the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), got);
    }

    @Test
    public void resultsGoToNewestCbAndNullCbDropsThem() {
        List<Boolean> old = new ArrayList<>();
        GameGuard.init("k7Guard", old::add);
        GameGuard.init("no key!", got::add);
        // Before the looper runs, this null callback replaces the two earlier ones, so none of the
        // three results reaches any list.
        GameGuard.init("k8Guard", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), old);
        assertEquals(List.of(), got);
        GameGuard.init("k7Guard", old::add);
        GameGuard.init("no key!", got::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), old);
        // Both results, true for the first key and false for the second, reach only the newest
        // callback, in call order.
        assertEquals(List.of(true, false), got);
    }

    @Test
    public void setRoleInfo() {
        GameGuard.setRoleInfo("acc1", "r9", "Mage", "S1", "s01", "{\"lv\":3}");
        assertArrayEquals(new String[] {"acc1", "r9", "Mage", "S1", "s01", "{\"lv\":3}"}, plugin.roleInfo);
    }

    @Test
    public void dataAcquisition() {
        GameGuard.dataAcquisition("acc2");
        assertEquals("acc2", plugin.acquisitionAccountId);
    }

    @Test
    public void unDataAcquisition() {
        GameGuard.dataAcquisition("acc3");
        // Clears the account id set by the previous call back to null.
        GameGuard.unDataAcquisition();
        assertNull(plugin.acquisitionAccountId);
    }

    @Test
    public void setDomainName() {
        GameGuard.setDomainName("guard.example.com");
        assertEquals("guard.example.com", plugin.domainName);
    }
}
