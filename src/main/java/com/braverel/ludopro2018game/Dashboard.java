/*
 * Home screen where three of the four buttons only send a request through Analytics; the profile,
 * buddies and magic store screens open later, when the reply reaches mainHandler with its code.
 * onResume points the shared connection at this activity and installs mainHandler as the receiver
 * of replies, so replies reach it again each time it returns to the front. onDestroy clears the
 * static field. The invite button starts its screen at once.
 */
package com.braverel.ludopro2018game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import utils.Analytics;
import utils.AppConfig;
import utils.ConnectionManager;
import utils.PreferenceManager;

// Home screen: opens the profile, buddies hub, magic store and invite screens.
public class Dashboard extends Activity implements View.OnClickListener {

    public static Handler mainHandler;

    private AppConfig config = AppConfig.getInstance();
    private View profileButton, buddiesButton, magicStoreButton, inviteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        profileButton = findViewById(R.id.btnProfile);
        buddiesButton = findViewById(R.id.btnBuddies);
        magicStoreButton = findViewById(R.id.btnMagicStore);
        inviteButton = findViewById(R.id.btnInviteFriends);
        for (View button : new View[]{profileButton, buddiesButton, magicStoreButton, inviteButton})
            button.setOnClickListener(this);

        // Codes 1004, 1094 and 5019 are the ones ConnectionManager gives the "MP", "RF" and "MGS"
        // replies, the same names onClick sends, and their obj is the reply text that open
        // forwards as the "data" extra.
        mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1004)
                    open(Activity_Profile.class, msg);
                else if (msg.what == 1094)
                    open(Activity_BuddiesHub.class, msg);
                else if (msg.what == 5019)
                    open(Activity_MagicStore.class, msg);
                else if (msg.what == 1056 && !((JSONObject) msg.obj).optBoolean("isOnline"))
                    Toast.makeText(Dashboard.this, "No internet connection", Toast.LENGTH_SHORT).show();
                else if (msg.what == 5)
                    LoginManager.getInstance().logInWithReadPermissions(Dashboard.this, Arrays.asList("public_profile", "user_friends"));
                // Returning false lets the Handler run its own handleMessage after this callback
                // as well.
                return false;
            }
        });
    }

    private void open(Class<?> screen, Message msg) {
        startActivity(new Intent(this, screen).putExtra("data", msg.obj.toString()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume, not onCreate, because another screen replaces the handler when it
        // comes to the front; this puts replies back on Dashboard each time it returns.
        config.connection.currentActivity = this;
        config.connection.currentContext = this;
        ConnectionManager.setHandler(mainHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler = null;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == profileButton)
                Analytics.send(new JSONObject().put("uid", PreferenceManager.getUid()), "MP");
            else if (v == buddiesButton)
                Analytics.send(new JSONObject(), "RF");
            else if (v == magicStoreButton)
                Analytics.send(new JSONObject(), "MGS");
            else if (v == inviteButton)
                startActivity(new Intent(this, Activity_Game_Invite.class));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
