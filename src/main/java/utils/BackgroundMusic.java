/*
 * Keeps a single looping game-music player in a static field, created on the first play call and
 * reused after; PreferenceManager's activity callbacks and setMusic drive play and pause.
 */
package utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.braverel.ludopro2018game.R;

import java.io.IOException;

public class BackgroundMusic {
    private static MediaPlayer player;
    private static boolean paused;

    public static void pause() {

        if (player != null && !paused) {
            player.pause();
        }
    }

    public static void play(Context context) {
        try {
            if (player == null) {
                // If create returns null, the next line throws, the outer catch logs it, and
                // player stays null so a later call tries again.
                player = MediaPlayer.create(context, R.raw.game_music);
                player.setLooping(true);
                try {
                    player.prepare();
                } catch (IllegalStateException e) {
                } catch (IOException e) {
                }
            }

            if (!player.isPlaying())
                player.start();

            paused = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
