/*
 * If the "en" extra is present, onCreate sends the request it names with the parsed "data" extra
 * as its body; each resume then makes uiHandler the connection's receiver. Both static handlers
 * are made fresh in onCreate and set to null in onDestroy.
 */
package com.braverel.ludopro2018game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Analytics;
import utils.AppConfig;
import utils.ConnectionManager;

// Entry of the game table, which is not part of this code: it sends the request it is started with.
public class PlayingScreen extends Activity {

    public static Handler uiHandler, mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with no callback, so messages the connection delivers to it are not acted on by
        // this class.
        uiHandler = new Handler();
        mainHandler = new Handler();
        String en = getIntent().getStringExtra("en");
        if (en != null) {
            try {
                Analytics.send(new JSONObject(getIntent().getStringExtra("data")), en);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.getInstance().connection.currentActivity = this;
        AppConfig.getInstance().connection.currentContext = this;
        ConnectionManager.setHandler(uiHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler = null;
        mainHandler = null;
    }
}
