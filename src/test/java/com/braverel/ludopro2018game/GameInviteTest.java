/*
 * Checks the friend-invite screen against canned Graph replies. signIn() stores a token and fid
 * and puts two replies in GraphRequest.answers: a permission list and a list of invitable friends.
 * open() then starts Activity_Game_Invite, which reads those replies. The tests cover the relogin
 * dialog shown without a token, and the login a missing or declined user_friends permission leads
 * to. They also cover row ticking, search filtering, and invites sent through GameRequestDialog,
 * split into batches. Rows are read through row(), which lays the window out first so the
 * RecyclerView has view holders to return.
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import utils.PreferenceManager;

public class GameInviteTest extends GameTestBase {

    /**
     * Permission reply in which public_profile is granted; the %s gives the status of
     * user_friends, "granted" or "declined" in these tests.
     */
    private static final String GRANTED = "{\"data\":[{\"permission\":\"public_profile\",\"status\":\"granted\"},"
            + "{\"permission\":\"user_friends\",\"status\":\"%s\"}]}";

    /**
     * Sets the current token "tok" and the fid "f1", then keys each Graph reply by its request
     * path. The friends reply sits under the path carrying that token and limit=5000. Friend i
     * gets name "Friend i", id "idi" and picture pics/i.png, so 3 friends give ids id0, id1, id2.
     */
    private void signIn(String permissions, int friends) throws Exception {
        AccessToken.current = new AccessToken("tok");
        PreferenceManager.setFid("f1");
        GraphRequest.answers.put("/f1/permissions", permissions);
        JSONArray list = new JSONArray();
        for (int i = 0; i < friends; i++)
            list.put(new JSONObject().put("name", "Friend " + i).put("id", "id" + i)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "pics/" + i + ".png"))));
        GraphRequest.answers.put("me/invitable_friends?access_token=tok&limit=5000", new JSONObject().put("data", list).toString());
    }

    private Activity_Game_Invite open() {
        return Robolectric.buildActivity(Activity_Game_Invite.class).setup().get();
    }

    private static RecyclerView list(Activity_Game_Invite invite) {
        return invite.findViewById(R.id.recycler_view);
    }

    private static CheckBox tick(Activity_Game_Invite invite, int position) {
        return row(list(invite), position).findViewById(R.id.chkInvite);
    }

    @Test
    public void withoutTokenReLoginYesTellsTheDashboard() throws Exception {
        List<Integer> dashboard = new ArrayList<Integer>();
        // Records the what of each message the screen sends to Dashboard.mainHandler. Yes must
        // send exactly one, with what 5.
        Dashboard.mainHandler = new Handler(Looper.getMainLooper(), msg -> dashboard.add(msg.what));
        Activity_Game_Invite invite = open();
        // No token is set in this test, so the screen opens with the relogin alert.
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        relogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> dashboard.size() == 1);

        assertTrue(invite.isFinishing());
        assertEquals(Collections.singletonList(5), dashboard);
    }

    @Test
    public void withoutTokenReLoginNoCloses() throws Exception {
        Activity_Game_Invite invite = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(invite::isFinishing);
    }

    @Test
    public void grantedFriendsAreListedAllTicked() throws Exception {
        signIn(String.format(GRANTED, "granted"), 5);
        Activity_Game_Invite invite = open();

        assertEquals(5, list(invite).getAdapter().getItemCount());
        assertEquals("Friend 3", ((TextView) row(list(invite), 3).findViewById(R.id.tvUserName)).getText().toString());
        for (int i = 0; i < 5; i++)
            assertTrue(tick(invite, i).isChecked());
        assertTrue(invite.findViewById(R.id.btnInvite).isShown());
        assertTrue(invite.findViewById(R.id.etSearch).isShown());
        assertTrue(((CheckBox) invite.findViewById(R.id.chkSelectAll)).isChecked());
    }

    @Test
    public void friendsPermissionDeclinedOrMissingStartsTheLoginAndItsCancelCloses() throws Exception {
        // Runs once with user_friends declined and once with an empty permission list. Each pass
        // signs in again, overwriting the same replies. With LoginManager.result left null, the
        // screen must finish with no rows listed.
        for (String permissions : new String[]{String.format(GRANTED, "declined"), "{\"data\":[]}"}) {
            signIn(permissions, 5);
            Activity_Game_Invite invite = open();
            waitFor(invite::isFinishing);
            assertEquals(0, list(invite).getChildCount());
        }
    }

    @Test
    public void loginResultTokenIsSavedAndFriendsLoad() throws Exception {
        // The empty permission list sends the screen to the login. LoginManager.result hands back
        // "new-token", which must come back from PreferenceManager.getOft() before the 5 friends
        // load.
        signIn("{\"data\":[]}", 5);
        LoginManager.result = new LoginResult(new AccessToken("new-token"), new HashSet<String>());
        Activity_Game_Invite invite = open();
        // The list gets its adapter only after the login result is handled, so the test waits for
        // it.
        waitFor(() -> list(invite).getAdapter() != null);

        assertEquals("new-token", PreferenceManager.getOft());
        assertEquals(5, list(invite).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersAndAnEmptyResultHidesInvite() throws Exception {
        // Of 12 friends, "Friend 1", "Friend 10" and "Friend 11" contain "friend 1". A match that
        // ignores case therefore leaves 3 rows.
        signIn(String.format(GRANTED, "granted"), 12);
        Activity_Game_Invite invite = open();
        EditText search = invite.findViewById(R.id.etSearch);
        searchFor(search, "fRIEND 1", list(invite), 3);
        // No name contains "nobody", so the list empties, the no-results text shows, and Invite
        // and Select all hide.
        searchFor(search, "nobody", list(invite), 0);
        waitFor(() -> invite.findViewById(R.id.tvNoMessage).isShown());

        assertEquals(0, list(invite).getAdapter().getItemCount());
        assertFalse(invite.findViewById(R.id.btnInvite).isShown());
        assertFalse(invite.findViewById(R.id.chkSelectAll).isShown());
        assertTrue(invite.findViewById(R.id.tvNoMessage).isShown());
    }

    @Test
    public void untickingOneUnticksSelectAllWhichTicksAllAgain() throws Exception {
        signIn(String.format(GRANTED, "granted"), 5);
        Activity_Game_Invite invite = open();
        CheckBox selectAll = invite.findViewById(R.id.chkSelectAll);
        // Unticking row 2 must untick Select all. Clicking Select all then ticks all 5 rows again.
        tick(invite, 2).performClick();
        assertFalse(selectAll.isChecked());

        selectAll.performClick();
        for (int i = 0; i < 5; i++)
            assertTrue(tick(invite, i).isChecked());
    }

    @Test
    public void inviteSendsTheTickedFriendsOrNothing() throws Exception {
        signIn(String.format(GRANTED, "granted"), 5);
        Activity_Game_Invite invite = open();
        // Unticks Friend 1, so the request goes to the other four ids in list order:
        // id0,id2,id3,id4.
        tick(invite, 1).performClick();
        tap(invite.findViewById(R.id.btnInvite));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDesc) != null);

        assertEquals("id0,id2,id3,id4", GameRequestDialog.shown.get(0).getTo());
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("You have invited all selected friends\nsuccessfully.",
                ((TextView) success.findViewById(R.id.tvDesc)).getText().toString());
        // After sending, the list keeps only the friend who was not invited, still unticked.
        assertEquals(1, list(invite).getAdapter().getItemCount());
        assertFalse(tick(invite, 0).isChecked());

        // Nothing is ticked now, so this tap must not show a second request. tap() waits past the
        // screen's one-second tap guard first.
        tap(invite.findViewById(R.id.btnInvite));
        assertEquals(1, GameRequestDialog.shown.size());
    }

    @Test
    public void moreThanFortyNineFriendsGoInBatchesEachFriendOnce() throws Exception {
        // All 60 friends are ticked at load. The first request must hold 49 ids and the second the
        // remaining 11.
        signIn(String.format(GRANTED, "granted"), 60);
        Activity_Game_Invite invite = open();
        tap(invite.findViewById(R.id.btnInvite));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDesc) != null);

        List<GameRequestContent> requests = GameRequestDialog.shown;
        assertEquals(2, requests.size());
        List<String> invited = new ArrayList<String>(Arrays.asList(requests.get(0).getTo().split(",")));
        assertEquals(49, invited.size());
        invited.addAll(Arrays.asList(requests.get(1).getTo().split(",")));
        // A set as large as the joined list shows that no id repeats, and a size of 60 shows that
        // every friend was invited.
        Set<String> once = new HashSet<String>(invited);
        assertEquals(60, invited.size());
        assertEquals(60, once.size());
    }
}
