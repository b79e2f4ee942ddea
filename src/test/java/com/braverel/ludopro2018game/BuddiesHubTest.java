/*
 * Robolectric tests for Activity_BuddiesHub, fed the test server's replies from server.replies
 * while the requests the hub sends are read from server.received. They cover row rendering, the
 * empty-list text, search, the confirm dialogs for block and remove, the blocked tab with unblock,
 * opening chat, joining a buddy's table through PlayingScreen, the private-table dialog and
 * opening a profile. Requests and their replies arrive asynchronously, so assertions about them
 * follow waitFor.
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import utils.AppConfig;
import utils.PreferenceManager;

public class BuddiesHubTest extends GameTestBase {

    /**
     * Opens the hub the way Dashboard.open does after a reply: the reply text goes in the "data"
     * extra.
     */
    private Activity_BuddiesHub open(String data) {
        Intent intent = new Intent().putExtra("data", data);
        return Robolectric.buildActivity(Activity_BuddiesHub.class, intent).setup().get();
    }

    private Activity_BuddiesHub openBuddies() {
        return open(server.replies.get("RF"));
    }

    private static RecyclerView list(Activity_BuddiesHub hub) {
        return hub.findViewById(R.id.recycler_view);
    }

    /**
     * Backgrounds compare by the drawable resource id they were created from.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void rowsShowNamesOnlineDotsAndPlayButtons() {
        RecyclerView list = list(openBuddies());
        View online = row(list, 0), offline = row(list, 1);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Ben Cole", ((TextView) online.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(R.drawable.dot_online, background(online.findViewById(R.id.ivOnline)));
        assertEquals(R.drawable.dot_offline, background(offline.findViewById(R.id.ivOnline)));
        // Row 0 is online with an enabled play button; row 1 is offline, and its play button stays
        // visible but disabled with the disabled drawable.
        View play = online.findViewById(R.id.btnPlay), noTable = offline.findViewById(R.id.btnPlay);
        assertTrue(play.isShown() && play.isEnabled());
        assertEquals(R.drawable.buddies_play, background(play));
        assertTrue(noTable.isShown());
        assertFalse(noTable.isEnabled());
        assertEquals(R.drawable.buddeis_play_desabled, background(noTable));
    }

    @Test
    public void emptyListShowsNoBuddyText() {
        // An empty "ff" array shows the no-buddy text instead of rows.
        TextView noData = open("{\"data\":{\"ff\":[]}}").findViewById(R.id.tvNoData);
        assertTrue(noData.isShown());
        assertEquals("You have no Buddy..", noData.getText().toString());
    }

    @Test
    public void searchFiltersByNameIgnoringCase() throws Exception {
        Activity_BuddiesHub hub = openBuddies();
        EditText search = hub.findViewById(R.id.etSearch);
        // Mixed case still matches one buddy, and clearing the text brings back all three rows.
        searchFor(search, "cARA", list(hub), 1);
        assertEquals("Cara Diaz", ((TextView) row(list(hub), 0).findViewById(R.id.tvUserName)).getText().toString());
        searchFor(search, "", list(hub), 3);
    }

    @Test
    public void blockAndRemoveSendTheirRequestOnYesOnly() throws Exception {
        Activity_BuddiesHub hub = openBuddies();
        tap(row(list(hub), 1).findViewById(R.id.btnDelete));
        // No closes the dialog with nothing sent; the total of two requests below shows it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnNo));
        tap(row(list(hub), 0).findViewById(R.id.btnBlock));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Block user", ((TextView) confirm.findViewById(R.id.tvTitle)).getText().toString());
        tap(confirm.findViewById(R.id.btnOk));
        // Blocking removes the row at once, so the former row 1 is now row 0 and is the one
        // removed next.
        assertEquals(2, list(hub).getAdapter().getItemCount());
        tap(row(list(hub), 0).findViewById(R.id.btnDelete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        // Exactly two requests arrive: "BU" for u2 and "RB" for u3.
        waitFor(() -> server.received.size() == 2);

        assertEquals("u2", requests("BU").get(0).getString("BuId"));
        assertEquals("u3", requests("RB").get(0).getString("BuId"));
        assertEquals(1, list(hub).getAdapter().getItemCount());
    }

    @Test
    public void blockedTabListsAndUnblocksThenBuddiesTabListsBuddiesAgain() throws Exception {
        Activity_BuddiesHub hub = openBuddies();
        ((RadioButton) hub.findViewById(R.id.radioBlock)).setChecked(true);
        // Waiting for both the single blocked row and exactly one "BUL" request means the reply
        // has been shown, not only the request sent.
        waitFor(() -> list(hub).getAdapter().getItemCount() == 1 && requests1("BUL"));
        EditText search = hub.findViewById(R.id.etSearch);
        // A buddy's name finds nothing here, so search runs over the blocked list only.
        searchFor(search, "Ben", list(hub), 0);
        searchFor(search, "dEV", list(hub), 1);
        View blocked = row(list(hub), 0);
        assertEquals("Dev Iyer", ((TextView) blocked.findViewById(R.id.tvUserName)).getText().toString());
        tap(blocked.findViewById(R.id.btnUnblock));
        waitFor(() -> requests1("UBU"));
        assertEquals("u4", requests("UBU").get(0).getString("BuId"));
        // After the unblock the blocked list is empty and shows its own no-data text.
        assertEquals(0, list(hub).getAdapter().getItemCount());
        assertEquals("You haven't Blocked any player..", ((TextView) hub.findViewById(R.id.tvNoData)).getText().toString());

        ((RadioButton) hub.findViewById(R.id.radioBuddies)).setChecked(true);
        // openBuddies sent no "RF" itself, so one request means the tab switch sent it and its
        // reply refilled three rows.
        waitFor(() -> list(hub).getAdapter().getItemCount() == 3 && requests1("RF"));
    }

    /**
     * Lets waitFor lambdas use requests by turning its checked exception into an AssertionError.
     */
    private boolean requests1(String en) {
        try {
            return requests(en).size() == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void messageOpensTheChatWithTheHistory() throws Exception {
        Activity_BuddiesHub hub = openBuddies();
        tap(row(list(hub), 0).findViewById(R.id.btnMessage));
        // The array lets the lambda keep the started intent; nextStarted gives null until the hub
        // starts something.
        Intent[] chat = new Intent[1];
        waitFor(() -> (chat[0] = nextStarted()) != null);

        assertEquals("u2", requests("GCTH").get(0).getString("fu"));
        assertEquals(Activity_Chat.class.getName(), chat[0].getComponent().getClassName());
        assertEquals("u2", chat[0].getStringExtra("uid"));
        assertEquals("avatars/a2.png", chat[0].getStringExtra("pp"));
        // Building Activity_Chat from the captured intent shows the reply reaches the chat screen:
        // the title, then each history line as name, ": ", text and a newline.
        Activity_Chat screen = Robolectric.buildActivity(Activity_Chat.class, chat[0]).setup().get();
        assertEquals("Ben Cole", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Ben Cole: Hi\nAsha Rao: Hello\n", ((TextView) screen.findViewById(R.id.tvMessages)).getText().toString());
    }

    @Test
    public void joiningABuddysTableStartsTheGameWhichSetsTheRoom() throws Exception {
        // The joining user's uid and name are set first because they are copied into the join
        // request.
        PreferenceManager.setUid("u1");
        PreferenceManager.setUsername("Asha Rao");
        Activity_BuddiesHub hub = openBuddies();
        tap(row(list(hub), 0).findViewById(R.id.btnPlay));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Join him Now", ((TextView) info.findViewById(R.id.tvDesc)).getText().toString());
        tap(info.findViewById(R.id.btnOk));
        Intent game = nextStarted();

        assertEquals("u2", requests("GTP").get(0).getString("uid"));
        assertEquals(PlayingScreen.class.getName(), game.getComponent().getClassName());
        assertEquals("GTI", game.getStringExtra("en"));
        // The join body carries the current user's name and uid, the table id t9 and "_fj" 1.
        JSONObject join = new JSONObject(game.getStringExtra("data"));
        assertEquals("Asha Rao|u1|t9|1", join.getString("un") + "|" + join.getString("uid") + "|"
                + join.getString("tbid") + "|" + join.getInt("_fj"));
        // PlayingScreen.onCreate sends "GTI" with this body, and ConnectionManager.receive answers
        // the "GTI" reply by storing a Room in the session, which the wait observes.
        Robolectric.buildActivity(PlayingScreen.class, game).setup();
        waitFor(() -> AppConfig.getInstance().session.getRoom() != null);
        assertEquals("t9", requests("GTI").get(0).getString("tbid"));
    }

    @Test
    public void privateTableOffersOnlyOk() throws Exception {
        // A "GTP" reply with "_ip":1 switches the dialog to the private-table text, hides OK and
        // relabels cancel.
        server.replies.put("GTP", "{\"flag\":true,\"data\":{\"_id\":\"t9\",\"_ip\":1}}");
        Activity_BuddiesHub hub = openBuddies();
        tap(row(list(hub), 0).findViewById(R.id.btnPlay));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog info = ShadowDialog.getLatestDialog();

        assertEquals("This player is playing in Private table you can't join him",
                ((TextView) info.findViewById(R.id.tvDesc)).getText().toString());
        assertFalse(info.findViewById(R.id.btnOk).isShown());
        assertEquals("Ok", ((TextView) info.findViewById(R.id.btnCancel)).getText().toString());
    }

    @Test
    public void tappingAPictureOpensTheProfile() throws Exception {
        Activity_BuddiesHub hub = openBuddies();
        // The "MP" request carries the row's uid, and its reply leads to Activity_Profile being
        // started with a "data" extra.
        row(list(hub), 0).findViewById(R.id.ivUserProfile).performClick();
        Intent[] profile = new Intent[1];
        waitFor(() -> (profile[0] = nextStarted()) != null);

        assertEquals("u2", requests("MP").get(0).getString("uid"));
        assertEquals(Activity_Profile.class.getName(), profile[0].getComponent().getClassName());
        assertNotNull(profile[0].getStringExtra("data"));
    }
}
