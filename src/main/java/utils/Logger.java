/*
 * Sends messages to the Android debug log under the tag "Ludo", only after setEnabled(true).
 */
package utils;

import android.util.Log;

public class Logger {

    private static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void log(String message) {
        if (enabled)
            Log.d("Ludo", message);
    }
}
