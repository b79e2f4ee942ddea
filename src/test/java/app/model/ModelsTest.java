/*
 * Model tests on GameTestBase that read back what the code writes into the shared AppConfig, its
 * session and PreferenceManager. They fix the chat list merge, how login and settings responses
 * map onto fields, the split between computer and local resume stores, seat lookup by player id,
 * piece movement limits, observer bookkeeping, selected-first sorting and removal of a piece by
 * value.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;

import com.braverel.ludopro2018game.GameTestBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import utils.AppConfig;
import utils.PreferenceManager;
import widget.adapter.AbstractDataSetAdapter;

public class ModelsTest extends GameTestBase {

    /**
     * The first %s fills "Coins" as a string; the second adds fields inside "data", such as
     * ,"rejoin":1, or nothing.
     */
    private static final String LOGIN = "{\"data\":{\"_id\":\"u7\",\"un\":\"Gia Hu\",\"Coins\":\"%s\",\"pp\":\"p7.png\","
            + "\"cfp\":\"flags/sg.png\",\"fid\":\"f7\"%s}}";

    @Test
    public void appendChatMessageAddsToAnExistingUidOrCreatesOne() throws Exception {
        ChatSession session = AppConfig.getInstance().session;
        JSONArray list = new JSONArray("[{\"uid\":\"u2\",\"msg\":[{\"un\":\"Ben\",\"m\":\"Hi\"}]}]");
        session.appendChatMessage(list, "u2", "Ben", "Again", "p2.png");
        // An empty picture adds no "pp" key to the new entry; on the existing entry the message
        // goes after the old one, "unread" becomes true and "pp" takes the new value.
        session.appendChatMessage(list, "u3", "Cara", "Hello", "");

        JSONObject existing = list.getJSONObject(0), created = list.getJSONObject(1);
        assertEquals(2, list.length());
        assertEquals("Again", existing.getJSONArray("msg").getJSONObject(1).getString("m"));
        assertTrue(existing.getBoolean("unread"));
        assertEquals("p2.png", existing.getString("pp"));
        assertEquals("u3 Cara Hello", created.getString("uid") + " " + created.getJSONArray("msg").getJSONObject(0).getString("un")
                + " " + created.getJSONArray("msg").getJSONObject(0).getString("m"));
        assertFalse(created.has("pp"));
    }

    @Test
    public void loginResponseIsAppliedInOrderAndNullClearsIt() throws Exception {
        AppConfig config = AppConfig.getInstance();
        ChatSession session = config.session;
        // Coins sent as the string "1200" end up as the int 1200 and "rejoin":1 sets ready; 0 or a
        // missing "rejoin" clears it again.
        session.applyLoginResponse(String.format(LOGIN, "1200", ",\"rejoin\":1"));
        assertEquals("u7 Gia Hu f7", PreferenceManager.getUid() + " " + PreferenceManager.getUsername() + " " + PreferenceManager.getFid());
        assertEquals(1200, config.coins);
        assertEquals("p7.png flags/sg.png", config.profilePicture + " " + config.countryFlag);
        assertTrue(config.ready);
        session.applyLoginResponse(String.format(LOGIN, "5", ",\"rejoin\":0"));
        assertFalse(config.ready);
        session.applyLoginResponse(String.format(LOGIN, "5", ""));
        assertFalse(config.ready);

        // Cleared first so the check shows that a response without "pp" sets no picture, while its
        // coins still become 8.
        config.profilePicture = null;
        session.applyLoginResponse(String.format(LOGIN, "8", "").replace("\"pp\":\"p7.png\",", ""));
        assertEquals(8, config.coins);
        assertNull(config.profilePicture);
        session.applyLoginResponse(null);
        assertNull(session.getLoginData());
    }

    @Test
    public void settingsAreAppliedInOrderUntilAMissingKey() throws Exception {
        AppConfig config = AppConfig.getInstance();
        config.session.applySettings(new JSONObject("{\"data\":{\"MM\":true,\"AFDNV\":true,\"AV\":\"2.1\",\"RST\":7,"
                + "\"STT\":20,\"S3_PATH\":\"s3/\",\"S3BU\":\"bu/\",\"MGTF\":true}}"));
        // The assertion pairs keys with fields: MM with enabled, AFDNV with loaded, AV with
        // locale, RST with restartSeconds, STT with maxRetries, S3_PATH with imageBaseUrl, S3BU
        // with bucketUrl and MGTF with debugMode.
        assertEquals("true true 2.1 7 20 s3/ bu/ true", config.enabled + " " + config.loaded + " " + config.locale + " "
                + config.restartSeconds + " " + config.maxRetries + " " + config.imageBaseUrl + " " + config.bucketUrl + " " + config.debugMode);

        // This payload stops after AV: MM and AV still take their new values, restartSeconds keeps
        // 7, and a JSONException for the missing keys is ignored.
        try {
            config.session.applySettings(new JSONObject("{\"data\":{\"MM\":false,\"AFDNV\":false,\"AV\":\"3\"}}"));
        } catch (JSONException expected) {
        }
        assertEquals("false 3 7", config.enabled + " " + config.locale + " " + config.restartSeconds);
    }

    @Test
    public void resumeStoresKeepComputerAndLocalGamesApart() throws Exception {
        GameResumeStore computer = GameResumeStore.getInstance(RuntimeEnvironment.getApplication(), true);
        GameResumeStore local = GameResumeStore.getInstance(RuntimeEnvironment.getApplication(), false);
        computer.resetGameState();
        local.resetGameState();
        computer.saveActivePlayer(2, true);
        // Position 10 for player 2's piece 1 reads back as 9 in slot 1 of four, other slots
        // staying -1, and the local store shows none of it.
        computer.savePlayerPosition(2, 1, 10);
        computer.saveUsername(3, "Ben");
        computer.setUserTurn(2);
        computer.saveDiceRoll(true, 6);

        assertTrue(computer.isComputerMode());
        assertFalse(local.isComputerMode());
        assertTrue(computer.isPlayerActive(2));
        assertFalse(local.isPlayerActive(2));
        assertEquals("[-1,9,-1,-1]", computer.getPlayerPosition(2).toString());
        assertEquals("[-1,-1,-1,-1]", local.getPlayerPosition(2).toString());
        assertEquals("Ben", computer.getUsername(3));
        assertEquals(2, computer.getUserTurn());
        assertTrue(computer.isDiceRolled());
        assertEquals(6, computer.getDiceNumber());

        // Reset clears activity and positions but keeps usernames.
        computer.resetGameState();
        assertFalse(computer.isPlayerActive(2));
        assertEquals("[-1,-1,-1,-1]", computer.getPlayerPosition(2).toString());
        assertEquals("Ben", computer.getUsername(3));
    }

    @Test
    public void roomFindsSeatsByPlayerId() throws Exception {
        Room room = new Room(new JSONObject("{\"pi\":[{},{\"si\":3,\"ui\":{\"_id\":\"u2\"}},{}]}"));
        // The result is the "si" value 3 of the matching entry, not its array index 1; an unknown
        // id gives -1 and an entry without "ui" counts as an empty seat.
        assertEquals(3, room.findSeatIndex("u2"));
        assertEquals(-1, room.findSeatIndex("u1"));
        assertTrue(room.isSeatEmpty(0));
        assertFalse(room.isSeatEmpty(1));
        PreferenceManager.setUid("u1");
        assertFalse(room.isCurrentUserSeated());
        PreferenceManager.setUid("u2");
        assertTrue(room.isCurrentUserSeated());
    }

    @Test
    public void pieceMovesByTheRules() {
        PieceState piece = new PieceState();
        // A fresh piece moves only on a 6; from 55 a 2 reaches 57, where isFinished turns true,
        // but a 3 would pass it.
        assertFalse(piece.canMove(5));
        assertTrue(piece.canMove(6));
        piece.setSteps(55);
        assertTrue(piece.canMove(2));
        assertFalse(piece.canMove(3));
        assertTrue(piece.isNearHome());
        piece.setSteps(51);
        assertFalse(piece.isNearHome());
        assertFalse(piece.isFinished());
        piece.setSteps(57);
        assertTrue(piece.isFinished());
    }

    @Test
    public void adapterTellsTheObserversItHolds() {
        AbstractDataSetAdapter adapter = new AbstractDataSetAdapter() {
        };
        List<DataSetObserver> told = new ArrayList<DataSetObserver>();
        DataSetObserver first = new DataSetObserver() {
            @Override
            public void onChanged() {
                told.add(this);
            }
        }, second = new DataSetObserver() {
            @Override
            public void onChanged() {
                told.add(this);
            }
        };
        adapter.notifyDataSetChanged();
        // Removing an observer that was never added must not throw. Then first is held twice and
        // unregister drops only the earlier copy, so the last notify calls second, then first.
        adapter.unregisterObserver(first);
        adapter.registerObserver(first);
        adapter.registerObserver(second);
        adapter.registerObserver(first);
        adapter.unregisterObserver(first);
        adapter.notifyDataSetChanged();

        assertEquals(Arrays.asList(second, first), told);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectedItemsSortFirst() {
        List<SelectableItem> items = new ArrayList<SelectableItem>();
        for (String label : new String[]{"a", "b", "c"}) {
            SelectableItem item = new SelectableItem();
            item.setLabel(label);
            item.setSelected(label.equals("c"));
            items.add(item);
        }
        // Selected "c" moves to the front while "a" and "b" keep their order; an item's toString
        // is its label.
        Collections.sort((List) items);
        assertEquals("[c, a, b]", items.toString());
    }

    @Test
    public void boardPointRemovesThePieceIdNotAnIndex() {
        BoardPoint point = new BoardPoint();
        point.addPlayer(5);
        point.addPlayer(0);
        // removePlayer(0) removes the piece id 0, not the entry at index 0, which holds 5;
        // removing the absent id 9 changes nothing.
        point.removePlayer(0);
        point.removePlayer(9);
        assertEquals(Collections.singletonList(5), point.getPlayers());
    }
}
