/*
 * Covers the application start and the helpers in utils. Calling onCreate again fills screen size
 * and host name in AppConfig and keeps the existing offline id. Preferences read back what was
 * set, and the sound and music switches drive ClickSound and BackgroundMusic. Network state
 * follows Robolectric's connectivity shadows. AppConfig formats counts and dates, takes first
 * words and decrypts AES frames.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.braverel.ludopro2018game.Dashboard;
import com.braverel.ludopro2018game.GameTestBase;
import com.braverel.ludopro2018game.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UtilsTest extends GameTestBase {

    @Test
    public void startSetsSizesAndServerAddressAndMakesTheOfflineIdOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Read before onCreate, so the test can show that a second start keeps the same offline
        // id, which ends in LUDO.
        String offlineId = PreferenceManager.getOuid();
        app.onCreate();
        AppConfig config = AppConfig.getInstance();

        assertTrue(offlineId.endsWith("LUDO"));
        assertEquals(offlineId, PreferenceManager.getOuid());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, config.screenWidth);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, config.screenHeight);
        assertTrue(config.screenWidth > 0 && config.screenHeight > 0);
        assertEquals(app.getString(R.string.server_address), config.hostName);
    }

    @Test
    public void savedSettingsReadBackAndSoundSwitchesTheClick() {
        PreferenceManager.setOft("token");
        PreferenceManager.setVibrate(false);
        PreferenceManager.setGamePlayed(4);
        PreferenceManager.setShowAds(false);
        assertEquals("token", PreferenceManager.getOft());
        assertFalse(PreferenceManager.isVibrate());
        assertEquals(4, PreferenceManager.getGamePlayed());
        assertFalse(PreferenceManager.isShowAds());

        PreferenceManager.setSound(false);
        // Turning sound off must also clear ClickSound.enabled, and turning it on sets it again,
        // so the click follows the preference.
        assertFalse(PreferenceManager.isSound() || ClickSound.enabled);
        PreferenceManager.setSound(true);
        assertTrue(PreferenceManager.isSound() && ClickSound.enabled);
    }

    @Test
    public void musicPlaysOnResumeAndPausesOnPause() throws Exception {
        // The music player is a private static field, so it is read by reflection. setMusic(true)
        // is expected to create and start the player before it is read.
        Field field = BackgroundMusic.class.getDeclaredField("player");
        field.setAccessible(true);
        PreferenceManager.setMusic(true);
        MediaPlayer player = (MediaPlayer) field.get(null);
        assertTrue(player.isPlaying());
        ActivityController<Dashboard> dashboard = Robolectric.buildActivity(Dashboard.class).setup();
        // Pausing and resuming an activity are expected to pause and restart the same player;
        // turning music off stops it.
        dashboard.pause();
        assertFalse(player.isPlaying());
        dashboard.resume();
        assertTrue(player.isPlaying());
        PreferenceManager.setMusic(false);
        assertFalse(player.isPlaying());
    }

    @Test
    public void networkCheckFollowsTheConnections() {
        assertTrue(PreferenceManager.isNetworkConnected());
        Context app = RuntimeEnvironment.getApplication();
        // Marks every network the shadow ConnectivityManager reports as disconnected, after which
        // the check must return false.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        assertFalse(PreferenceManager.isNetworkConnected());
    }

    @Test
    public void countsAndNamesAreFormatted() {
        AppConfig config = AppConfig.getInstance();
        // Worked examples: 999999 keeps grouping commas while 1500000 becomes 1.5M. 1234
        // abbreviates to 1.23K, 2500000000 to 2.5B and 3000000000000 to 3.0T.
        assertEquals("999,999", config.formatCount(999999));
        assertEquals("1.5M", config.formatCount(1500000));
        assertEquals("999", config.formatAbbreviated(999));
        assertEquals("1.23K", config.formatAbbreviated(1234));
        assertEquals("2.5B", config.formatAbbreviated(2500000000L));
        assertEquals("3.0T", config.formatAbbreviated(3000000000000L));
        // A two-word name gives its first word, and a single word comes back whole.
        assertEquals("Ben", config.firstWord("Ben Cole"));
        assertEquals("Ben", config.firstWord("Ben"));
    }

    @Test
    public void datesRoundTripAndABadDateGivesNow() {
        AppConfig config = AppConfig.getInstance();
        // The ISO form with milliseconds and a Z suffix survives a parse and format round trip
        // unchanged. Text that does not parse gives the current time, checked to within five
        // seconds.
        String date = "2026-12-12T07:05:09.123Z";
        assertEquals(date, config.formatDate(config.parseDate(date)));
        assertTrue(Math.abs(config.parseDate("yesterday") - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void decryptReadsAnEncryptedFrameAndReturnsOtherInputUnchanged() throws Exception {
        AppConfig config = AppConfig.getInstance();
        // Encrypts with this key and config.cipherIv. decrypt is expected to recover the JSON, and
        // to return text that is already plain JSON unchanged.
        config.cipherKey = "fedcba9876543210";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(config.cipherKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(config.cipherIv));
        String encrypted = Base64.encodeToString(cipher.doFinal("{\"en\":\"RF\"}".getBytes("UTF-8")), Base64.NO_WRAP);

        assertEquals("{\"en\":\"RF\"}", config.decrypt(encrypted));
        assertEquals("{\"en\":\"RF\"}", config.decrypt("{\"en\":\"RF\"}"));
    }
}
