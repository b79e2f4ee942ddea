/*
 * Launches the result screen with Robolectric, passing a JSON result and online/local flags in the
 * intent. Each test checks one part of the screen: the title and winner text, the congratulation
 * views and win sound, the continue and exit buttons, or the new-game countdown. Every screen is
 * built through open, which first makes u1 the current user so the screen can tell this player
 * apart from the other. Messages the screen posts to the game are captured by replacing
 * PlayingScreen's static handlers with ones that record msg.what.
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.model.GameResumeStore;
import app.model.Room;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import utils.Analytics;
import utils.AppConfig;
import utils.Helper;
import utils.PreferenceManager;

public class WinnerTest extends GameTestBase {

    /**
     * Ids of the twelve finish-token views; the loss test expects every one of them to be hidden.
     */
    private static final int[] TOKENS = {R.id.gifTokenFinish1, R.id.gifTokenFinish2, R.id.gifTokenFinish3,
            R.id.gifTokenFinish4, R.id.gifTokenFinish5, R.id.gifTokenFinish6, R.id.gifTokenFinish7,
            R.id.gifTokenFinish8, R.id.gifTokenFinish9, R.id.gifTokenFinish10, R.id.gifTokenFinish11,
            R.id.gifTokenFinish12};

    // players: the first "Ben Cole" (u2), the second "Asha Rao" (u1); winner marks who has "w"
    private static String result(String winner) {
        // Builds a result with two seats: index 0 holds u2 and index 2 holds u1. Only the player
        // whose id equals winner gets "w":true, so an empty string or any other id marks no
        // winner. For example, result("u2") adds the flag after u2's entry only.
        return "{\"data\":{\"pi\":[{\"si\":0,\"ui\":{\"_id\":\"u2\",\"un\":\"Ben Cole\",\"pp\":\"p2.png\"}"
                + (winner.equals("u2") ? ",\"w\":true" : "") + "},{\"si\":2,\"ui\":{\"_id\":\"u1\",\"un\":\"Asha Rao\",\"pp\":\"p1.png\"}"
                + (winner.equals("u1") ? ",\"w\":true" : "") + "}]}}";
    }

    /**
     * Sets the current user to u1 before building, because the screen's outcome text is judged
     * relative to that id. setup() takes the activity through to a resumed, visible state.
     */
    private Activity_Winner open(String data, boolean online, boolean local) {
        PreferenceManager.setUid("u1");
        Intent intent = new Intent().putExtra("data", data).putExtra("isOnline", online).putExtra("isLocal", local);
        return Robolectric.buildActivity(Activity_Winner.class, intent).setup().get();
    }

    /**
     * Joins title and winner text with a bar so one assertion checks both, for example "YOU
     * WON|You won".
     */
    private static String shown(Activity_Winner winner) {
        return ((TextView) winner.findViewById(R.id.tvTitle)).getText() + "|"
                + ((TextView) winner.findViewById(R.id.tvWinner)).getText();
    }

    @Test
    public void onlineWinShowsCongratulationsAndPlaysTheWinSoundWhenSoundIsOn() {
        Activity_Winner winner = open(result("u1"), true, false);
        assertEquals("YOU WON|You won", shown(winner));
        assertTrue(winner.findViewById(R.id.tvCongratulationsText).isShown());
        // With sound on, a win is expected to leave Helper.player playing. The second half
        // releases the player, turns sound off and expects no player to be created at all.
        assertTrue(Helper.player.isPlaying());

        Helper.release();
        PreferenceManager.setSound(false);
        open(result("u1"), true, false);
        assertNull(Helper.player);
    }

    @Test
    public void onlineLossNamesTheWinnerAndHidesTheTokens() {
        Activity_Winner winner = open(result("u2"), true, false);
        assertEquals("YOU LOST|Ben won", shown(winner));
        assertFalse(winner.findViewById(R.id.tvCongratulationsText).isShown());
        for (int token : TOKENS)
            assertFalse(winner.findViewById(token).isShown());
        // Online with no player flagged as winner, both texts are expected to stay empty.
        assertEquals("|", shown(open(result(""), true, false)));
    }

    @Test
    public void localAndComputerResults() {
        // Offline results carry no winner flag. Local play is expected to show the full name of
        // the first listed player under a neutral title. A computer game whose first listed player
        // is not this device's offline id counts as a loss.
        assertEquals("Result|Ben Cole won", shown(open(result(""), false, true)));
        assertEquals("YOU LOST|Ben won", shown(open(result(""), false, false)));
        // Putting the offline id in place of u2's id makes the first listed player this device's
        // own player, which should turn the same result into a win.
        String computer = result("").replace("u2", PreferenceManager.getOuid());
        assertEquals("YOU WON|You won", shown(open(computer, false, false)));
    }

    @Test
    public void emptyOrBadDataClosesTheScreen() {
        // An empty player list online and text that is not JSON offline are both expected to
        // finish the screen at once.
        assertTrue(open("{\"data\":{\"pi\":[]}}", true, false).isFinishing());
        assertTrue(open("not json", false, true).isFinishing());
    }

    @Test
    public void continueClosesOnlineAndStartsANewGameOffline() {
        List<Integer> game = new ArrayList<Integer>();
        // Records each message sent to the game's main handler, so the test can see whether the
        // screen asked the game for anything.
        PlayingScreen.mainHandler = new Handler(Looper.getMainLooper(), msg -> game.add(msg.what));
        Activity_Winner online = open(result("u1"), true, false);
        tap(online.findViewById(R.id.btnContinue));
        assertTrue(online.isFinishing());
        // Online, continue only closes the screen and posts nothing to the game.
        assertTrue(game.isEmpty());

        Activity_Winner offline = open(result(""), false, true);
        // Advances the main looper 1.1 seconds, then presses back and exit. After idling, exactly
        // one message, 1013, is expected on the game handler, and no new activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        offline.onBackPressed();
        offline.findViewById(R.id.btnExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
        assertEquals(List.of(1013), game);
        assertNull(nextStarted());
    }

    @Test
    public void exitOnlineLeavesTheTableOrOpensTheDashboard() throws Exception {
        // Puts a room built from the same result into the session, so u1 is found at seat index 2.
        AppConfig.getInstance().session.setRoom(new Room(new JSONObject(result("")).getJSONObject("data")));
        Activity_Winner seated = open(result("u1"), true, false);
        tap(seated.findViewById(R.id.btnExit));
        // The leave request reaches the server asynchronously, so the test polls until the server
        // has logged the frame.
        waitFor(() -> server.received.size() == 1);
        // The leave-table request is expected to carry u1's seat index 2 from the room set above,
        // plus OnSeat 1.
        assertEquals("{\"OnSeat\":1,\"si\":2}", requests("LT").get(0).toString());
        assertTrue(seated.isFinishing());

        // With no room in the session, exit is expected to open the dashboard instead.
        AppConfig.getInstance().session.setRoom(null);
        tap(open(result("u1"), true, false).findViewById(R.id.btnExit));
        assertEquals(".Dashboard", nextStarted().getComponent().getShortClassName());
    }

    @Test
    public void exitOfflineClearsTheResumeFlagOfItsOwnStore() {
        // The store from getInstance(..., false) is the one a local exit clears. The store from
        // getInstance(..., true) stays set until a non-local offline exit clears it.
        GameResumeStore computer = GameResumeStore.getInstance(RuntimeEnvironment.getApplication(), true);
        GameResumeStore local = GameResumeStore.getInstance(RuntimeEnvironment.getApplication(), false);
        computer.setGameResume(true);
        local.setGameResume(true);
        tap(open(result(""), false, true).findViewById(R.id.btnExit));
        assertFalse(local.isGameResume());
        assertTrue(computer.isGameResume());
        assertEquals(".Dashboard", nextStarted().getComponent().getShortClassName());

        tap(open(result(""), false, false).findViewById(R.id.btnExit));
        assertFalse(computer.isGameResume());
    }

    @Test
    public void newGameNoticeCountsDownFromTheSettingAndCloses() throws Exception {
        List<Integer> game = new ArrayList<Integer>();
        PlayingScreen.uiHandler = new Handler(Looper.getMainLooper(), msg -> game.add(msg.what));
        // A three-second restart means the countdown should read 3 or 2, depending on how much
        // time has passed when the text is read. The screen should close once four seconds of
        // looper time have passed.
        AppConfig.getInstance().restartSeconds = 3;
        Activity_Winner winner = open(result("u1"), true, false);
        // Broadcast only reaches clients the server has accepted, so the test sends a request and
        // waits for its frame before broadcasting the NGT notice.
        Analytics.send(new JSONObject(), "UA");
        waitFor(() -> server.received.size() == 1);
        server.broadcast("{\"en\":\"NGT\"}");
        TextView timer = winner.findViewById(R.id.tvTimer);
        waitFor(timer::isShown);

        assertTrue(timer.getText().toString().matches("New Game begins in [23] seconds"));
        // The notice is also expected to post 1013 to PlayingScreen.uiHandler.
        assertTrue(game.contains(1013));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(winner.isFinishing());
    }
}
