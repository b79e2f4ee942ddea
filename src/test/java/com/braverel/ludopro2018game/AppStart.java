/*
 * Starts GameServer on the port of AppConfig.hostName, drives the app to the Dashboard, prints the
 * text of every TextView found by walking the window's views depth first, and draws the window
 * into target/dashboard.png. The server is closed in finally even when the Dashboard is not
 * reached.
 */
package com.braverel.ludopro2018game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.OutputStream;

import utils.AppConfig;

// The program's start (README): the stand-in game server on the address of the setting, then the
// launcher until the Dashboard shows; prints the Dashboard's texts and saves a picture of it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Gives every media source a 100 ms duration and no preparation delay, so MediaPlayer
        // objects the app creates can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        int port = Integer.parseInt(AppConfig.getInstance().hostName.split(":")[1]);
        GameServer server = GameTestBase.startServer(port);
        try {
            Dashboard dashboard = GameTestBase.reachDashboard();
            View window = dashboard.getWindow().getDecorView();
            printTexts(window);
            // The bitmap takes the window's laid-out size; native graphics mode makes draw produce
            // real pixels.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/dashboard.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/dashboard.png");
        } finally {
            server.close();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView)
            System.out.println("Dashboard shows: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
