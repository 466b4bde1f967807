/*
 * Checks the rules the screens depend on, called directly on GameApp's managers with the Settings
 * flags set by hand.
 */
package com.telvelin.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvelin.mahjong.app.GameApp;
import com.telvelin.mahjong.notifications.NotificationService;
import com.telvelin.mahjong.utils.AdManager;
import com.telvelin.mahjong.utils.CustomAdManager;
import com.telvelin.mahjong.utils.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules under the screens: the ad manager, the ad intervals and randInt's bounds. */
public class RulesTest extends Host {
    private final GameApp mApp = (GameApp) RuntimeEnvironment.getApplication();

    @Test
    public void adManagerOnlyWithAnAdFlagOn() {
        // With the Settings defaults no ad flag is on, so there is no manager. Turning on any one
        // flag gives one.
        assertNull(mApp.getAdManager());
        Settings.SHOW_GRID_ADS = true;
        assertNotNull(mApp.getAdManager());
    }

    @Test
    public void adsAreAvailableOncePerInterval() throws InterruptedException {
        Settings.SHOW_INGAME_ADS = true;
        AdManager ads = mApp.getAdManager();
        ads.resetTimer();
        assertTrue(ads.adAvailable());
        // Each true answer spends the interval, and resetTimer opens it again.
        assertFalse(ads.adAvailable());
        ads.resetTimer();
        assertTrue(ads.adAvailable());
        ads.resetTimer();

        CustomAdManager custom = mApp.getCustomAdManager();
        // With an interval of 1 the custom manager allows one ad and then refuses. After a 1 s
        // wait and an interval of 0 it allows again.
        Settings.CUSTOM_ADS_INTERVAL = 1;
        assertTrue(custom.adAvailable());
        assertFalse(custom.adAvailable());
        Thread.sleep(1000);
        Settings.CUSTOM_ADS_INTERVAL = 0;
        assertTrue(custom.adAvailable());
    }

    @Test
    public void randIntIncludesBothBounds() {
        // randInt(5, 5) returns 5, so the upper bound is included.
        assertEquals(5, NotificationService.randInt(5, 5));
    }
}
