/*
 * Saves a game in progress to SharedPreferences so it can be resumed: which seats play, each
 * seat's piece positions and username, whose turn it is and the last dice roll. There are two
 * singletons, one for computer games and one for local games, and each is bound to its own
 * preferences file. Positions, usernames and active seats are held as JSON arrays in memory and
 * written as strings on each save. The readers re-parse the stored string and replace the
 * in-memory array, so a read followed by a save edits the stored state. Every write is committed
 * at once with commit().
 */
package app.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import utils.Logger;

public class GameResumeStore {

    /**
     * In-memory copies of the stored arrays; they start empty and are replaced by isPlayerActive,
     * getPlayerPosition and getUsername.
     */
    private JSONArray activePlayers = new JSONArray(), playerPositions = new JSONArray(), usernames = new JSONArray();

    private static GameResumeStore localInstance = null, computerInstance = null;

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    /**
     * Writes the isComputerMode flag into the chosen file and logs the stored state as soon as the
     * instance is made.
     */
    private GameResumeStore(Context context, boolean isComputer) {

        if (isComputer) {
            prefs = context.getSharedPreferences("resumeComputer", Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences("resumeLocal", Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
        setComputerMode(isComputer);
        logGameState();
    }

    /**
     * The first call for each mode creates the instance with the given context; later calls return
     * it and ignore their context.
     */
    public static GameResumeStore getInstance(Context mContext, boolean isComputer) {

        if (isComputer) {
            if (computerInstance == null) {
                computerInstance = new GameResumeStore(mContext, isComputer);

            }
            return computerInstance;
        } else {

            if (localInstance == null) {
                localInstance = new GameResumeStore(mContext, isComputer);
            }
            return localInstance;
        }
    }

    //for debugging
    public void logGameState() {
        // Covers seats 0 to 3 only; each read re-parses the stored JSON and replaces the cached
        // arrays.
        Logger.log("_GAME RESUME ::: IS PLAYING === SI = 0 :: " + isPlayerActive(0));
        Logger.log("_GAME RESUME ::: IS PLAYING === SI = 1 :: " + isPlayerActive(1));
        Logger.log("_GAME RESUME ::: IS PLAYING === SI = 2 :: " + isPlayerActive(2));
        Logger.log("_GAME RESUME ::: IS PLAYING === SI = 3 :: " + isPlayerActive(3));

        Logger.log("_GAME RESUME ::: BOARD DATA === kukriPosition SI = 0 :: " + ((getPlayerPosition(0) != null) ? getPlayerPosition(0).toString() : "null"));
        Logger.log("_GAME RESUME ::: BOARD DATA === kukriPosition SI = 1 :: " + ((getPlayerPosition(1) != null) ? getPlayerPosition(1).toString() : "null"));
        Logger.log("_GAME RESUME ::: BOARD DATA === kukriPosition SI = 2 :: " + ((getPlayerPosition(2) != null) ? getPlayerPosition(2).toString() : "null"));
        Logger.log("_GAME RESUME ::: BOARD DATA === kukriPosition SI = 3 :: " + ((getPlayerPosition(3) != null) ? getPlayerPosition(3).toString() : "null"));

        Logger.log("_GAME RESUME ::: PLAYER TURN === SEATINDEX :: " + getUserTurn());
        Logger.log("_GAME RESUME ::: IS ROLLED AND DICE NUMBER :: " + isDiceRolled() + " " + getDiceNumber());

    }


    /**
     * Positions are stored one less than passed: kukriPosition 5 is saved as 4, and 0 saves -1,
     * the value the reset methods give every piece.
     */
    public void savePlayerPosition(final int seatIndex, final int pieceId, int kukriPosition) {

        kukriPosition = kukriPosition - 1;
        try {
            // The seat's inner array must already exist in memory, which only a reset or
            // getPlayerPosition sets up; otherwise getJSONArray throws and the error is only
            // printed, so nothing is saved.
            playerPositions.getJSONArray(seatIndex).put(pieceId, kukriPosition);
            editor.putString("playerPosition", playerPositions.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void saveUsername(final int seatIndex, final String username) {


        try {
            // put at an index past the end lengthens the array, so seats can be saved in any
            // order.
            usernames.put(seatIndex, username);
            editor.putString("getusername", usernames.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void saveActivePlayer(final int seatIndex, final boolean isActive) {

        try {
            activePlayers.put(seatIndex, isActive);
            editor.putString("whoIsPlaying", activePlayers.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGameResume(final boolean isActive) {

        editor.putBoolean("isGameResume", isActive);
        editor.commit();
    }


    /**
     * The first argument is stored as isDiceRolled, and the two values are committed separately.
     */
    public void saveDiceRoll(final boolean isResume, int diceNumber) {

        editor.putBoolean("isDiceRolled", isResume);
        editor.commit();
        editor.putInt("diceNumber", diceNumber);
        editor.commit();

    }

    /**
     * Returns false when nothing is stored, because the parse is skipped; an index past the end
     * makes get throw, which is caught, so that also gives false.
     */
    public boolean isPlayerActive(int seatIndex) {
        String strActivePlayers = prefs.getString("whoIsPlaying", null);
        boolean isActive = false;

        if (strActivePlayers != null) {
            try {
                activePlayers = new JSONArray(strActivePlayers);
                if (activePlayers.get(seatIndex) != null) {
                    isActive = activePlayers.getBoolean(seatIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return isActive;
    }

    /**
     * Works like isPlayerActive but returns null when nothing is stored for the seat.
     */
    public String getUsername(int seatIndex) {
        String strUsername = prefs.getString("getusername", null);

        Logger.log("_GAME RESUME USERNAME :::::::: 0 " + strUsername);
        String seatWiseUsernames = null;
        if (strUsername != null) {
            try {
                usernames = new JSONArray(strUsername);
                if (usernames.get(seatIndex) != null) {
                    seatWiseUsernames = usernames.getString(seatIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return seatWiseUsernames;
    }

    /**
     * Marks all four seats inactive with four separate commits, then sets every piece of all four
     * seats to -1, as resetPlayerPositions does.
     */
    public void resetGameState() {
        saveActivePlayer(0, false);
        saveActivePlayer(1, false);
        saveActivePlayer(2, false);
        saveActivePlayer(3, false);


        try {
            playerPositions.put(0, new JSONArray("[-1,-1,-1,-1]"));
            playerPositions.put(1, new JSONArray("[-1,-1,-1,-1]"));
            playerPositions.put(2, new JSONArray("[-1,-1,-1,-1]"));
            playerPositions.put(3, new JSONArray("[-1,-1,-1,-1]"));
            editor.putString("playerPosition", playerPositions.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    public void setComputerMode(final boolean isActive) {

        editor.putBoolean("isComputerMode", isActive);
        editor.commit();
    }


    /**
     * Returns the seat's array of piece positions as stored, or null when nothing has been saved
     * or the seat index is out of range.
     */
    public JSONArray getPlayerPosition(int seatIndex) {
        String strKukriPostion = prefs.getString("playerPosition", null);
        JSONArray kukriPosition = null;

        Logger.log("strKukriPostion :: " + strKukriPostion);
        if (strKukriPostion != null) {
            try {
                playerPositions = new JSONArray(strKukriPostion);
                kukriPosition = playerPositions.getJSONArray(seatIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return kukriPosition;
    }


    public void resetPlayerPositions() {
        try {
            playerPositions.put(0, new JSONArray("[-1,-1,-1,-1]"));
            playerPositions.put(1, new JSONArray("[-1,-1,-1,-1]"));
            playerPositions.put(2, new JSONArray("[-1,-1,-1,-1]"));
            playerPositions.put(3, new JSONArray("[-1,-1,-1,-1]"));
            editor.putString("playerPosition", playerPositions.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void setUserTurn(int seatIndex) {
        editor.putInt("userTurn", seatIndex);
        editor.commit();
    }

    public boolean isGameResume() {
        return prefs.getBoolean("isGameResume", false);
    }


    /**
     * Defaults when nothing is stored: turn -1, dice not rolled, dice number 0, not resumed and
     * not computer mode.
     */
    public int getUserTurn() {
        return prefs.getInt("userTurn", -1);
    }


    public boolean isDiceRolled() {
        return prefs.getBoolean("isDiceRolled", false);
    }


    public int getDiceNumber() {
        return prefs.getInt("diceNumber", 0);
    }

    public boolean isComputerMode() {
        return prefs.getBoolean("isComputerMode", false);
    }


}
