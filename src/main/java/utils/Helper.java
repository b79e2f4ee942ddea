/*
 * Keeps at most one win-sound MediaPlayer: play releases any previous one before creating the
 * next, and release frees it and sets the field to null.
 */
package utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.braverel.ludopro2018game.R;

// Plays the win sound.
public class Helper {

    public static MediaPlayer player;

    public static void play(Context context) {
        release();
        player = MediaPlayer.create(context, R.raw.win);
        if (player != null)
            player.start();
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
