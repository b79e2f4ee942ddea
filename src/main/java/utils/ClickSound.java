/*
 * Plays the click sound only while enabled is set, creating one MediaPlayer on first use and
 * seeking it to the start on each call so every click restarts the sound.
 */
package utils;

import android.media.MediaPlayer;

import com.braverel.ludopro2018game.R;

public class ClickSound {

    public static boolean enabled;
    private static MediaPlayer player;

    public static void play() {
        if (!enabled)
            return;
        try {
            if (player == null)
                player = MediaPlayer.create(PreferenceManager.getContext(), R.raw.click);
            player.seekTo(0);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
