package com.braverel.ludopro2018game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Analytics;
import utils.PreferenceManager;

// The launcher: logs in with the device's offline id, asks for the settings and opens the Dashboard.
public class Activity_splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // "SP" is sent before "GS". Both go through the synchronized send and the one writer
            // thread, so the server gets them in this order.
            Analytics.send(new JSONObject().put("ouid", PreferenceManager.getOuid()), "SP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.send(new JSONObject(), "GS");
        // finish() takes the launcher off the back stack, so Back from the Dashboard does not
        // return here.
        startActivity(new Intent(this, Dashboard.class));
        finish();
    }
}
