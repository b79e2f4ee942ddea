// Stand-in for the crash-reporting service kit (no such service here): does nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    /**
     * Does nothing, unlike Fabric, which starts the kits.
     */
    public static void with(Context context, Crashlytics... kits) {
    }
}
