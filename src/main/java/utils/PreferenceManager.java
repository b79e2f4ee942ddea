/*
 * Starts the app as its Application class and wraps one SharedPreferences file in static getters
 * and setters. onCreate must run before any static accessor, since it sets appContext, prefs and
 * prefsEditor; it then sets up Crashlytics, the AppConfig singleton with screen size and server
 * host, the click sound flag, the image loader and a stored device id. It also registers activity
 * callbacks that resume and pause the background music and clear notifications when the Dashboard
 * is destroyed. Setters commit at once, and several also update a static mirror field, the click
 * sound or the music.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.braverel.ludopro2018game.Activity_splash;
import com.braverel.ludopro2018game.Dashboard;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

public class PreferenceManager extends Application {

    /**
     * Both stay null until onCreate runs, so any getter or setter called before that throws a
     * NullPointerException.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    public static Context appContext;
    /**
     * Mirrors that the matching setters update; this class never loads them from the stored
     * values, so they start empty on each launch.
     */
    public static String uid = "", username = "", userEmail = "", fid = "", signInToken = "";
    public static boolean soundOn = false;
    public static boolean initialized = false;

    @Override
    public void onCreate() {

        super.onCreate();
        Fabric.with(this, new Crashlytics());

        appContext = getApplicationContext();

        // Mode 0 is private mode; the editor is made once here and shared by every setter.
        prefs = getSharedPreferences("myGamePreferences", 0);
        prefsEditor = prefs.edit();

        // Creates the AppConfig singleton before its fields are written below.
        initAppState();

        // Every screen scales its views from the display size.
        AppConfig appState = AppConfig.getInstance();
        appState.screenWidth = getResources().getDisplayMetrics().widthPixels;
        appState.screenHeight = getResources().getDisplayMetrics().heightPixels;
        appState.hostName = getString(com.braverel.ludopro2018game.R.string.server_address);
        // Starts the click sound from the stored setting, which defaults to on; setSound keeps it
        // in step later.
        ClickSound.enabled = isSound();

        // Images are cached both in memory and on disk for every load that does not pass its own
        // options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);


        Logger.setEnabled(true);


        // A device id is made once: when none is stored it is the milliseconds since boot plus
        // LUDO, so 123456 ms gives 123456LUDO; later launches reuse it.
        if (getOuid().length() <= 0)
            setOuid(SystemClock.elapsedRealtime() + "LUDO");

        try {

            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Music restarts on each resume while the music setting is on (default on),
                    // except on the splash screen.
                    if (PreferenceManager.isMusic()) {

                        if (!(activity instanceof Activity_splash))
                            BackgroundMusic.play(appContext);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                    // Every pause stops the music; when switching screens the old activity pauses
                    // first and the next one's resume starts it again.
                    BackgroundMusic.pause();
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                    try {

                        // Notifications are cleared only when the Dashboard is destroyed; errors
                        // here are logged, not rethrown.
                        if (activity instanceof Dashboard)
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    protected void initAppState() {

        AppConfig.initInstance();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext()
    {
        return appContext;
    }


    /**
     * Returns the stored LastDiscardedVersion, or the installed versionName when none is stored;
     * if the package lookup fails, that fallback is an empty string.
     */
    public static String getLastDiscardedVersion() {
        String name = "";
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            name = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return prefs.getString("LastDiscardedVersion", name);
    }


    /**
     * Each getter returns the stored value or a default: counts default to 0 and text values to an
     * empty string.
     */
    public static int getGamePlayed() {
        return prefs.getInt("gamePlayed", 0);
    }


    public static long getLastTime() {
        return prefs.getLong("lasttime", 0);
    }


    public static String getUid() {
        return prefs.getString("uid", "");
    }

    public static String getFid() {
        return prefs.getString("fid", "");
    }


    public static String getOft() {
        return prefs.getString("oft", "");
    }


    /**
     * Reads true until setFirstTime stores a value, and returns a boxed Boolean.
     */
    public static Boolean isFirstTime() {
        return prefs.getBoolean("isFirstTime", true);
    }


    /**
     * The keys un and ue here must match those in setUsername and setUserEmail; changing one side
     * alone hides the saved value.
     */
    public static String getUsername() {
        return prefs.getString("un", "");
    }


    public static String getUserEmail() {
        return prefs.getString("ue", "");
    }


    public static String getOuid() {
        return prefs.getString("ouid", "");
    }


    public static int getLocalGamePlayed() {
        return prefs.getInt("localGamePlayed", 0);
    }


    public static int getComputerGamePlayed() {
        return prefs.getInt("computerGamePlayed", 0);
    }


    public static int getFriendsModeGamePlayed() {
        return prefs.getInt("friendsModeGamePlayed", 0);
    }


    public static String getRemoveAds() {
        return prefs.getString("removeads", "");
    }


    /**
     * Notification, sound, vibrate and music all default to on; keys are case-sensitive, so
     * Notification and Vibrate keep their capital letters.
     */
    public static boolean isNotification() {
        return prefs.getBoolean("Notification", true);
    }


    public static boolean isSound() {
        return prefs.getBoolean("sound", true);
    }


    public static boolean isVibrate() {
        return prefs.getBoolean("Vibrate", true);
    }


    public static boolean isMusic() {
        return prefs.getBoolean("music", true);
    }


    public static String getMacId() {
        return prefs.getString("macId", "");
    }


    public static int getWorldWideGamePlayed() {
        return prefs.getInt("worldWideGamePlayed", 0);
    }


    public static boolean isGameRated() {
        return prefs.getBoolean("IsGameRated", false);
    }


    /**
     * Defaults to on, so ads can show until setShowAds(false) is stored;
     * AppConfig.showInterstitial reads this.
     */
    public static boolean isShowAds() {
        return prefs.getBoolean("showads", true);
    }


    public static boolean isPopupShown() {
        return prefs.getBoolean("popupshown", false);
    }


    public static boolean isUserInPlaying() {
        return prefs.getBoolean("userisinplaying", false);
    }


    public static String getRegistrationId() {
        return prefs.getString("registrationId", "");
    }




    /**
     * Setters write through the shared editor and commit synchronously, so the value is stored
     * before they return.
     */
    public static void setLastTime(long lastTime) {
        prefsEditor.putLong("lasttime", lastTime).commit();
    }

    /**
     * Also updates the public uid mirror; ouid, the counters and the flags have no mirror.
     */
    public static void setUid(String value) {
        uid = value;
        prefsEditor.putString("uid", value).commit();
    }


    public static void setFid(String value) {
        fid = value;
        prefsEditor.putString("fid", value).commit();
    }


    /**
     * The oft value is mirrored in signInToken.
     */
    public static void setOft(String value) {
        signInToken = value;
        prefsEditor.putString("oft", value).commit();
    }


    public static void setFirstTime(Boolean value) {
        prefsEditor.putBoolean("isFirstTime", value);
        prefsEditor.commit();
    }


    public static void setUsername(String value) {
        username = value;
        prefsEditor.putString("un", value).commit();
    }


    public static void setUserEmail(String value) {
        userEmail = value;
        prefsEditor.putString("ue", value).commit();
    }


    /**
     * No mirror field, so getOuid always reads the stored value; onCreate uses this to store the
     * generated device id.
     */
    public static void setOuid(String value) {
        prefsEditor.putString("ouid", value).commit();
    }


    public static void setLocalGamePlayed(int value) {
        prefsEditor.putInt("localGamePlayed", value).commit();
    }


    public static void setComputerGamePlayed(int value) {
        prefsEditor.putInt("computerGamePlayed", value).commit();
    }


    public static void setFriendsModeGamePlayed(int value) {
        prefsEditor.putInt("friendsModeGamePlayed", value).commit();
    }


    public static void setRemoveAds(String isremoved) {
        prefsEditor.putString("removeads", isremoved).commit();
    }


    public static void setNotification(boolean value) {
        prefsEditor.putBoolean("Notification", value).commit();
    }


    /**
     * Updates ClickSound.enabled first so clicks follow the new setting at once.
     */
    public static void setSound(boolean value) {

        ClickSound.enabled = value;
        prefsEditor.putBoolean("sound", value).commit();
    }


    public static void setVibrate(boolean value) {
        prefsEditor.putBoolean("Vibrate", value).commit();
    }


    /**
     * Starts or pauses the music right away, then stores the choice that later resumes read.
     */
    public static void setMusic(boolean value) {

        if (value)
            BackgroundMusic.play(appContext);
        else
            BackgroundMusic.pause();

        prefsEditor.putBoolean("music", value).commit();
    }


    public static void setMacId(String macId) {
        prefsEditor.putString("macId", macId).commit();
    }


    public static void setGamePlayed(int count) {
        prefsEditor.putInt("gamePlayed", count).commit();
    }


    public static void setWorldWideGamePlayed(int count) {
        prefsEditor.putInt("worldWideGamePlayed", count).commit();
    }


    public static void setGameRated(boolean value) {
        prefsEditor.putBoolean("IsGameRated", value).commit();
    }


    public static void setUserIsInPlaying(boolean value) {
        prefsEditor.putBoolean("userisinplaying", value).commit();
    }


    public static void setShowAds(boolean value) {
        prefsEditor.putBoolean("showads", value).commit();
    }



    public static boolean isNetworkConnected() {

        // True when any network reported by getAllNetworkInfo is CONNECTED; a null manager or list
        // gives false. Needs appContext, so it works only after onCreate.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != cm) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int n = 0; n < info.length; n++) {
                    if (info[n].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }




}
