// Stand-in for the crash-reporting service kit (no such service here): does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
