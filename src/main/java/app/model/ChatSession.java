/*
 * Keeps session state built from server replies: the current room, the raw login reply, the user's
 * profile and chat list, and store data. applyLoginResponse and applySettings copy fields from the
 * reply's "data" object into the AppConfig given to the constructor and into PreferenceManager.
 * appendChatMessage folds one incoming message into a chat list. The profile and chat list start
 * as empty JSON containers.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppConfig;
import utils.PreferenceManager;

public class ChatSession
{
    public Room room;
    private JSONObject loginData;
    public JSONObject profile;
    public JSONArray chatList;
    private JSONObject magicStoreData = new JSONObject();
    AppConfig manager;

    public ChatSession(AppConfig manager) {
        profile = new JSONObject();
        chatList = new JSONArray();
        this.manager = manager;
    }

    public JSONArray getChatList() {
        return chatList;
    }

    // Adds the message to the entry of uid, creating the entry when none exists yet.
    public JSONArray appendChatMessage(JSONArray list, String uid, String name, String message, String picture) {
        try {
            boolean exists = false;
            // Entries are keyed by "uid" and hold "unread", "pp" and a "msg" array of {"un", "m"}
            // objects; the break means only the first entry with a matching uid is updated.
            for (int count = 0; count < list.length(); count++) {
                if (list.getJSONObject(count).getString("uid").equals(uid)) {
                    exists = true;
                    JSONObject jb = new JSONObject();

                    jb.put("un", name);
                    jb.put("m", message);

                    // An existing entry is flagged unread again and its picture overwritten with
                    // the one passed in.
                    list.getJSONObject(count).put("unread", true);
                    list.getJSONObject(count).put("pp", picture);
                    list.getJSONObject(count).getJSONArray("msg").put(jb);
                    break;
                }
            }
            if (!exists) {
                // Example: uid "u1", name "Ann", message "hi" and picture "" give
                // {"uid":"u1","unread":true,"msg":[{"un":"Ann","m":"hi"}]}, with no "pp" key.
                JSONObject obj = new JSONObject();
                obj.put("uid", uid);
                // Throws NullPointerException when picture is null, and that is not caught here.
                if(!picture.equals("")) {
                    obj.put("pp", picture);
                }
                obj.put("unread", true);
                JSONObject jb = new JSONObject();
                jb.put("un", name);
                jb.put("m", message);

                JSONArray array = new JSONArray();
                array.put(jb);
                obj.put("msg", array);
                list.put(obj);
            }
        } catch (JSONException exc) {
            // The list is changed in place, so a JSON failure partway through still returns it
            // with the changes made so far.
            exc.printStackTrace();
        }
        return list;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    /**
     * A null reply clears loginData; otherwise the reply is parsed and the id, name, coins,
     * picture, flag and fid are copied from its "data" object in that order.
     */
    public void applyLoginResponse(String response) {
        try {
            if (response == null) {
                loginData = null;
            } else {
                try {
                    // If parsing fails, loginData keeps its previous value and nothing is copied.
                    loginData = new JSONObject(response);

                    try {
                        // User details
                        loginData = new JSONObject(response);
                        PreferenceManager.setUid(loginData.getJSONObject("data").getString("_id"));
                        PreferenceManager.setUsername(loginData.getJSONObject("data").getString("un"));
                        // Coins arrives as a string and is parsed to a long; a non-numeric value
                        // throws, which is caught below and leaves the later fields unchanged.
                        manager.coins = Long.parseLong(loginData.getJSONObject("data").getString("Coins"));
                        manager.profilePicture = loginData.getJSONObject("data").getString("pp");
                        manager.countryFlag = loginData.getJSONObject("data").optString("cfp");
                        PreferenceManager.setFid(loginData.getJSONObject("data").getString("fid"));
                        // ready follows "rejoin" only when the key is present: 0 gives false and
                        // any other number true; without the key, ready keeps its old value.
                        if (loginData.getJSONObject("data").has("rejoin")) {
                            int rejoin = loginData.getJSONObject("data").getInt("rejoin");
                            if (rejoin != 0)
                                manager.ready = true;
                            else
                                manager.ready = false;
                        }
                    } catch (Exception e) {
                        // A missing key stops the copy at that point, and fields written before it
                        // keep their new values.
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception arr) {
            arr.printStackTrace();
        }
    }

    public void setChatList(JSONArray jsonArray) {
        chatList = jsonArray;
    }

    /**
     * Copies eight settings from "data" into AppConfig in order; a missing key or a wrong type
     * throws JSONException to the caller, and the fields before it are already overwritten.
     */
    public void applySettings(JSONObject result) throws JSONException
    {
        manager.enabled = result.getJSONObject("data").getBoolean("MM");
        manager.loaded = result.getJSONObject("data").getBoolean("AFDNV");
        manager.locale = result.getJSONObject("data").getString("AV");
        manager.restartSeconds = result.getJSONObject("data").getInt("RST");
        manager.maxRetries = result.getJSONObject("data").getInt("STT");
        manager.imageBaseUrl = result.getJSONObject("data").getString("S3_PATH");
        manager.bucketUrl = result.getJSONObject("data").getString("S3BU");
        manager.debugMode = result.getJSONObject("data").getBoolean("MGTF");
    }

    public Room getRoom() {
        return room;
    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    public JSONObject getLoginData() {
        return loginData;
    }

    public JSONObject getProfile() {
        return profile;
    }

    public void setMagicStoreData(JSONObject magicStoreData) {
        this.magicStoreData = magicStoreData;
    }

    public JSONObject getMagicStoreData() {
        return magicStoreData;
    }
}
