/*
 * Walks the app from launch to the dashboard through the test base's reachDashboard helper. It
 * then expects the first SP request to carry the stored offline id and exactly one GS request to
 * have been sent. It also expects the stored name, coins, image base and debug flag to hold the
 * expected values.
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import utils.AppConfig;
import utils.PreferenceManager;

public class StartTest extends GameTestBase {

    @Test
    public void launcherLogsInAppliesSettingsAndReachesDashboard() throws Exception {
        Dashboard dashboard = reachDashboard();

        assertEquals(PreferenceManager.getOuid(), requests("SP").get(0).getString("ouid"));
        assertEquals(1, requests("GS").size());
        assertEquals("Asha Rao", PreferenceManager.getUsername());
        assertEquals(25000, AppConfig.getInstance().coins);
        assertEquals("file:///nonexistent/", AppConfig.getInstance().imageBaseUrl);
        assertTrue(AppConfig.getInstance().debugMode);
        assertTrue(dashboard.findViewById(R.id.btnProfile).isShown());
    }
}
