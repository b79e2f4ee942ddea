/*
 * Drives the Dashboard screen under Robolectric and checks what it starts and what the game server
 * receives. Each test opens the activity, acts through a click or a system broadcast, then polls
 * the main looper until the outcome shows. The button test reads each started intent for the
 * screen it names, then reads the requests the server recorded through requests(). The
 * connectivity test queues a frame in AppConfig.pendingData. It checks that a connectivity
 * broadcast sends that frame, and that a broadcast with every network disconnected gives a toast
 * instead.
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import utils.AppConfig;
import utils.PreferenceManager;

public class DashboardTest extends GameTestBase {

    private Dashboard open() {
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    /**
     * Clicks the button, then polls nextStarted() until some screen has been started. The
     * one-element array lets the lambda keep the intent it found, since a lambda cannot assign a
     * local variable. Returns the short class name, such as ".Activity_Profile".
     */
    private String opened(Dashboard dashboard, int button) throws Exception {
        dashboard.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0].getComponent().getShortClassName();
    }

    @Test
    public void buttonsAskTheServerAndOpenTheirScreens() throws Exception {
        // The uid set before opening is the one the MP request must carry.
        PreferenceManager.setUid("u1");
        Dashboard dashboard = open();

        assertEquals(".Activity_Profile", opened(dashboard, R.id.btnProfile));
        assertEquals(".Activity_BuddiesHub", opened(dashboard, R.id.btnBuddies));
        assertEquals(".Activity_MagicStore", opened(dashboard, R.id.btnMagicStore));
        assertEquals(".Activity_Game_Invite", opened(dashboard, R.id.btnInviteFriends));
        // Across the four clicks, RF and MGS must each reach the server exactly once.
        assertEquals("u1", requests("MP").get(0).getString("uid"));
        assertEquals(1, requests("RF").size());
        assertEquals(1, requests("MGS").size());
    }

    @Test
    public void connectivityChangeSendsPendingDataAndTellsTheDashboard() throws Exception {
        open();
        AppConfig config = AppConfig.getInstance();
        // The queued frame is followed by config.marker. The broadcast should send the frame to
        // the server, whose data then carries un "Zed".
        config.pendingData = "{\"en\":\"EN\",\"data\":{\"un\":\"Zed\"}}" + config.marker;
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.received.size() == 1);
        assertEquals("Zed", requests("EN").get(0).getString("un"));
        // While connected, the broadcast shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Marks every network Robolectric reports as disconnected, so the next broadcast finds no
        // connection.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }
}
