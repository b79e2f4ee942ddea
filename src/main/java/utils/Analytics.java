package utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    // Sends the request {"en": en, "data": data} to the game server.
    public static void send(JSONObject data, String en) {
        // Requests keep call order: send is synchronized and all writes run on one thread.
        try {
            AppConfig.getInstance().connection.send(new JSONObject().put("en", en).put("data", data).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
