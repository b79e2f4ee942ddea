/*
 * Wraps a room reply from the server; seat data comes from its "pi" array, whose entries are empty
 * objects for free seats or hold a "ui" user object and an "si" seat index.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.PreferenceManager;

public class Room {
    String timestamp;
    JSONArray playerList = new JSONArray();
    JSONArray seats = new JSONArray();
    int ip, maxPlayers;

    /**
     * The opt readers never throw: a missing "_ip" or "ap" becomes 0, a missing "tst" an empty
     * string and a missing "pi" null, and playerList and seats are set to the same array object.
     */
    public Room(JSONObject obj) {
        setIp(obj.optInt("_ip"));
        setTimestamp(obj.optString("tst"));
        setPlayerList(obj.optJSONArray("pi"));
        setMaxPlayers(obj.optInt("ap"));
        setSeats(obj.optJSONArray("pi"));
    }

    /**
     * Skipping empty seats, returns the "si" value of the first entry whose "ui"."_id" matches, or
     * -1 when none does.
     */
    public int findSeatIndex(String playerId) throws JSONException {
        int seatIndex = -1;
        for (int k = 0; k < getPlayerList().length(); k++) {
            if (getPlayerList().getJSONObject(k).length() > 0) {
                if (getPlayerList().getJSONObject(k).getJSONObject("ui").getString("_id").equals(playerId)) {
                    seatIndex = getPlayerList().getJSONObject(k).getInt("si");
                    break;
                }
            }
        }
        return seatIndex;
    }

    public void setSeats(JSONArray seats) {
        this.seats = seats;
    }

    /**
     * Same scan as findSeatIndex, matched against the stored user id from PreferenceManager.
     */
    public boolean isCurrentUserSeated() throws JSONException {
        boolean isSeated = false;
        for (int k = 0; k < getPlayerList().length(); k++) {
            if (getPlayerList().getJSONObject(k).length() > 0) {
                if (getPlayerList().getJSONObject(k).getJSONObject("ui").getString("_id")
                        .equals(PreferenceManager.getUid())) {
                    isSeated = true;
                    break;
                }
            }
        }
        return isSeated;
    }

    /**
     * Takes seat as a position in the array, not an "si" value, and counts an entry with no keys
     * as free.
     */
    public boolean isSeatEmpty(int seat) throws JSONException {
        return getPlayerList().getJSONObject(seat).length() <= 0;
    }

    public JSONArray getSeats() {
        return seats;
    }

    public void setMaxPlayers(int ap) {
        this.maxPlayers = ap;
    }

    public void setTimestamp(String timeStamp) {
        this.timestamp = timeStamp;
    }

    public void setPlayerList(JSONArray array) {
        this.playerList = array;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    public JSONArray getPlayerList() {
        return playerList;
    }
}
