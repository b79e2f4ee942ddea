/*
 * Builds the screen once in onCreate: the title comes straight from the "un" extra, and the
 * message text is collected in a StringBuilder that is set even when parsing "data" fails, so
 * lines read before the error still show.
 */
package com.braverel.ludopro2018game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Shows the conversation it is handed: "un" as the title, then each entry of "data" as "un: m".
public class Activity_Chat extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("un"));
        StringBuilder lines = new StringBuilder();
        try {
            JSONArray messages = new JSONArray(getIntent().getStringExtra("data"));
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                // optString returns an empty string for a missing key, so an entry with neither
                // field still adds the line ": ".
                lines.append(message.optString("un")).append(": ").append(message.optString("m")).append('\n');
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvMessages)).setText(lines);
    }
}
