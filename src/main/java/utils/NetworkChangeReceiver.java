/*
 * On each broadcast, checks whether any network is connected, reconnects the shared
 * ConnectionManager when data is pending, logs the result, and posts it to the dashboard handler
 * as message 1056 carrying a JSON object with an isOnline flag.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.braverel.ludopro2018game.Dashboard;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private AppConfig appState = AppConfig.getInstance();

    @Override
    public void onReceive(final Context context, final Intent intent) {

        boolean isConnected = PreferenceManager.isNetworkConnected();


        // Reconnects only while online and pendingData is non-empty; null or empty pending data
        // skips it.
        if (isConnected && appState.pendingData != null && appState.pendingData.length()>0){
            if (!PreferenceManager.soundOn){
            }
            appState.connection.connect();
        }

        Logger.log("NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN : " + isConnected );


        // With no handler set, the state is only logged.
        if (Dashboard.mainHandler != null) {

            try {
                Message msg = new Message();
                msg.what = 1056;
                JSONObject js = new JSONObject().put("isOnline", isConnected);
                msg.obj = js;
                Dashboard.mainHandler.sendMessage(msg);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
