package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.billing.util.BillingHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import utils.AppConfig;
import utils.ConnectionManager;
import utils.PreferenceManager;

// Runs each test against the stand-in game server on a free loopback port, and clears the
// program's static state afterwards.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        // sounds play as on a device: the host has no media decoder
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        PreferenceManager.setMusic(false);
        server = startServer(0);
    }

    @After
    public void clearState() throws Exception {
        server.close();
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConnectionManager.setHandler(null);
        Dashboard.mainHandler = null;
        PlayingScreen.uiHandler = PlayingScreen.mainHandler = null;
        Activity_Profile.messageHandler = null;
        AccessToken.current = null;
        GraphRequest.answers.clear();
        com.facebook.login.LoginManager.result = null;
        com.facebook.share.widget.GameRequestDialog.shown.clear();
        BillingHelper.setupFails = false;
        BillingHelper.paid = null;
        BillingHelper.owned.clear();
    }

    protected static GameServer startServer(int port) throws Exception {
        GameServer server = new GameServer(port, GameServer.readReplies(Paths.get("stubs/replies.txt")));
        AppConfig.getInstance().hostName = "127.0.0.1:" + server.port();
        return server;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean done = condition.getAsBoolean();
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            done = condition.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    // Types into a search field. The list, filtered off the main thread, keeps what it shows while
    // the main thread does not run, then holds what it should once it is told.
    protected static void searchFor(EditText field, String text, RecyclerView list, int count) throws InterruptedException {
        boolean[] told = {false};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        };
        list.getAdapter().registerAdapterDataObserver(observer);
        int shown = list.getAdapter().getItemCount();
        field.setText(text);
        Thread.sleep(200);
        assertEquals(shown, list.getAdapter().getItemCount());
        waitFor(() -> told[0] && list.getAdapter().getItemCount() == count);
        list.getAdapter().unregisterAdapterDataObserver(observer);
    }

    // The launcher as Android starts it, until the Dashboard shows with the login applied.
    protected static Dashboard reachDashboard() throws Exception {
        Robolectric.buildActivity(Activity_splash.class).setup();
        waitFor(() -> PreferenceManager.getUid().equals("u1") && AppConfig.getInstance().restartSeconds == 10);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Dashboard.class, next).setup().get();
    }

    // The "data" of each request with this name that the server received.
    protected List<JSONObject> requests(String en) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String frame : new ArrayList<String>(server.received)) {
            JSONObject request = new JSONObject(frame);
            if (request.getString("en").equals(en))
                found.add(request.getJSONObject("data"));
        }
        return found;
    }

    // A user's tap, more than a second after the one before (the screens ignore faster taps).
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    // Lays the window out and gives the list's row at this position.
    protected static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = list.getRootView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // The next screen started, or null.
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
