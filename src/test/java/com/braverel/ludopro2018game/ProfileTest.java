/*
 * Opens Activity_Profile with a profile as its data extra and checks what it shows and what it
 * sends. The profile is either the MP reply, viewed as the signed-in uid u1, or OTHER, the player
 * u2. Own-profile tests cover the edit buttons, the stats, renaming, and avatar choice through
 * Activity_AvatarSelection. The other-player tests cover the friend, block and message buttons,
 * each sending a request naming u2. The magic button test checks that the store opens from cached
 * session data, or else from an MGS request whose reply fills that cache. Buttons are pressed
 * through tap() because the screen ignores taps less than a second apart.
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import utils.AppConfig;
import utils.PreferenceManager;

public class ProfileTest extends GameTestBase {

    /**
     * Profile of u2. The two %d fill isBlocked and _if, set to 0 or 1 by the tests.
     */
    private static final String OTHER = "{\"data\":{\"_id\":\"u2\",\"un\":\"Ben Cole\",\"pp\":\"avatars/a2.png\","
            + "\"counters\":{\"hw\":3,\"thp\":9},\"fcount\":5,\"flags\":{\"isBlocked\":%d,\"_if\":%d}}}";

    private Activity_Profile open(String data) {
        return Robolectric.buildActivity(Activity_Profile.class, new Intent().putExtra("data", data)).setup().get();
    }

    /**
     * The uid is set before opening so the screen treats the MP reply as the viewer's own profile
     * and shows the edit buttons.
     */
    private Activity_Profile openOwn() {
        PreferenceManager.setUid("u1");
        return open(server.replies.get("MP"));
    }

    private static String text(Activity_Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Waits until a screen starts, then returns its short class name and its data extra, separated
     * by a space.
     */
    private String opened() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0].getComponent().getShortClassName() + " " + next[0].getStringExtra("data");
    }

    @Test
    public void ownProfileShowsEditingAndStats() {
        // The magic button shows only while debugMode is on, as the second open with it off
        // checks.
        AppConfig.getInstance().debugMode = true;
        Activity_Profile profile = openOwn();

        assertTrue(profile.findViewById(R.id.btnEditProfilePic).isShown());
        assertTrue(profile.findViewById(R.id.btnEditName).isShown());
        assertFalse(profile.findViewById(R.id.llBlockAndBuddiesContainer).isShown());
        // Won, played, lost and friends, read from the MP reply. The magic count is shown with a
        // thousands separator, as in "25,000".
        assertEquals("15 40 25 2", text(profile, R.id.tvGameWonValue) + " " + text(profile, R.id.tvGamePlayValue)
                + " " + text(profile, R.id.tvGameLostValue) + " " + text(profile, R.id.tvFriendsValue));
        assertEquals("25,000", text(profile, R.id.btnMagic));
        assertTrue(profile.findViewById(R.id.btnMagic).isShown());

        AppConfig.getInstance().debugMode = false;
        assertFalse(openOwn().findViewById(R.id.btnMagic).isShown());
    }

    @Test
    public void editNameSendsTheTrimmedNameAndRefusesABlankOne() throws Exception {
        Activity_Profile profile = openOwn();
        tap(profile.findViewById(R.id.btnEditName));
        ((EditText) profile.findViewById(R.id.etEditname)).setText("   ");
        tap(profile.findViewById(R.id.btnDoneEditName));
        assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());

        tap(profile.findViewById(R.id.btnEditName));
        ((EditText) profile.findViewById(R.id.etEditname)).setText(" Asha R ");
        tap(profile.findViewById(R.id.btnDoneEditName));
        // " Asha R " is trimmed to "Asha R", then sent with uid u1 and shown as the user name.
        waitFor(() -> server.received.size() == 1);
        JSONObject request = requests("EN").get(0);
        assertEquals("Asha R u1", request.getString("un") + " " + request.getString("uid"));
        assertEquals("Asha R", text(profile, R.id.tvUserName));
    }

    @Test
    public void editPictureChoosesAnAvatarAndReloadsThePicture() throws Exception {
        // Writes a 7 by 5 PNG at avatars/a2.png under a temporary directory and points
        // imageBaseUrl there. The reloaded picture can then be recognised by its width of 7.
        File dir = Files.createTempDirectory("avatars").toFile();
        new File(dir, "avatars").mkdir();
        try (OutputStream out = new FileOutputStream(new File(dir, "avatars/a2.png"))) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppConfig.getInstance().imageBaseUrl = "file://" + dir + "/";
        Activity_Profile profile = openOwn();
        tap(profile.findViewById(R.id.btnEditProfilePic));
        Intent[] avatars = new Intent[1];
        waitFor(() -> (avatars[0] = nextStarted()) != null);
        // Opening the avatar choice asks the server once, with AA.
        assertEquals(1, requests("AA").size());
        Activity_AvatarSelection selection = Robolectric.buildActivity(Activity_AvatarSelection.class, avatars[0]).setup().get();

        // Picking row 1 must send UA with avatars/a2.png, store that path in profilePicture,
        // reload the profile picture and close the selection screen.
        tap(row(selection.findViewById(R.id.recycler_view), 1).findViewById(R.id.frmImageContainer));
        ImageView picture = profile.findViewById(R.id.ivUserProfilePic);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 7);
        assertEquals("avatars/a2.png", AppConfig.getInstance().profilePicture);
        assertEquals("avatars/a2.png", requests("UA").get(0).getString("AvatarImage"));
        assertTrue(selection.isFinishing());
    }

    @Test
    public void anotherPlayersButtonsSendTheirRequestAndClose() throws Exception {
        // Each case holds isBlocked, _if and the expected friend-button label. Flags 0 give "Add
        // as Friend" and "Block", flags 1 give "Unfriend" and "Unblock". A fresh screen opens for
        // each button, since each tap closes its screen.
        String[][] cases = {{"0", "0", "Add as Friend", "AB"}, {"1", "1", "Unfriend", "RB"}};
        for (String[] c : cases) {
            String data = String.format(OTHER, Integer.parseInt(c[0]), Integer.parseInt(c[1]));
            Activity_Profile friend = open(data);
            assertFalse(friend.findViewById(R.id.btnEditName).isShown());
            assertEquals(c[2], text(friend, R.id.btnAddFriend));
            tap(friend.findViewById(R.id.btnAddFriend));
            assertTrue(friend.isFinishing());
            Activity_Profile block = open(data);
            assertEquals(c[0].equals("0") ? "Block" : "Unblock", text(block, R.id.btnBlockUser));
            tap(block.findViewById(R.id.btnBlockUser));
            assertTrue(block.isFinishing());
        }
        // The four taps send four requests, one each of AB, BU, RB and UBU, all with BuId u2.
        waitFor(() -> server.received.size() == 4);
        for (String en : new String[]{"AB", "BU", "RB", "UBU"})
            assertEquals("u2", requests(en).get(0).getString("BuId"));
    }

    @Test
    public void messageOpensTheChat() throws Exception {
        // Message sends GCTH with fu u2 and opens Activity_Chat. The chat's data begins with the
        // other player's name.
        tap(open(String.format(OTHER, 0, 1)).findViewById(R.id.btnMessage));
        assertTrue(opened().startsWith(".Activity_Chat [{\"un\":\"Ben Cole\""));
        assertEquals("u2", requests("GCTH").get(0).getString("fu"));
    }

    @Test
    public void magicOpensTheStoreFromCacheOrAsksTheServerAndCaches() throws Exception {
        AppConfig config = AppConfig.getInstance();
        config.debugMode = true;
        // With no store data cached, Magic sends MGS and opens the store with the reply. That
        // reply's 3 products end up in the session cache.
        tap(openOwn().findViewById(R.id.btnMagic));
        assertTrue(opened().startsWith(".Activity_MagicStore {\"en\":\"MGS\""));
        assertEquals(1, requests("MGS").size());
        assertEquals(3, config.session.getMagicStoreData().getJSONArray("data").length());

        // Once data is cached, Magic passes it straight to the store, so the MGS count stays at 1.
        config.session.setMagicStoreData(new JSONObject("{\"data\":[]}"));
        tap(openOwn().findViewById(R.id.btnMagic));
        assertEquals(".Activity_MagicStore {\"data\":[]}", opened());
        assertEquals(1, requests("MGS").size());
    }

    @Test
    public void dataThatIsNotAProfileClosesTheScreen() {
        // A profile with only un makes the screen finish as soon as it opens.
        assertTrue(open("{\"data\":{\"un\":\"x\"}}").isFinishing());
    }
}
