/*
 * Holds one lazily created, process-wide object of public mutable fields that screens and helpers
 * share, plus helpers for number display, timestamp text, decryption and interstitial ads.
 * getInstance creates it on first use, and its constructor hands the object to a ConnectionManager
 * and a ChatSession. PreferenceManager.onCreate fills in screen size and host name at startup, and
 * showInterstitial checks the showads preference.
 */
package utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Base64;

import com.braverel.ludopro2018game.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.model.ChatSession;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppConfig {

    private static AppConfig instance;

    public String gameId = "", hostName = "", buildTag, queryText, locale;

    public final String marker = "//=++++++++";

    public boolean active = false;
    public boolean debugMode;
    public int score = 0;
    public boolean paused = false;
    public boolean reviewed = false;

    public ConnectionManager connection;


    public long lastTimestamp;
    public int screenHeight;

    public String tag = "", platform = "android", version = "1.0", osVersion = "4.2", imageBaseUrl;
    /**
     * Groups digits by threes with the default locale's separator, so 1234567 becomes 1,234,567
     * under a US locale.
     */
    public NumberFormat countFormat;

    private AppConfig() {

        countFormat = new DecimalFormat("###,###,###,###,###,###,###,###,###,###,###,###,###");

        // The static instance is assigned only after this constructor returns, so these two get
        // the object through this rather than through getInstance.
        connection = new ConnectionManager(this);
        session = new ChatSession(this);
    }

    /**
     * Creates the object only when none exists, so PreferenceManager.onCreate and later
     * getInstance calls all share the first one.
     */
    public static void initInstance() {
        if (instance == null)
            instance = new AppConfig();
    }

    public static AppConfig getInstance() {
        if (instance == null)
            initInstance();

        return instance;
    }


    public double roundTwoDecimals(double d) {
        // Locale.US forces a dot decimal separator so Double.valueOf can parse the text; 3.14159
        // formats as 3.14 and comes back as 3.14.
        DecimalFormat twoDForm = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }


    /**
     * Below one million the full grouped number is shown, so 999999 stays 999,999 while 1000000
     * becomes 1.0M.
     */
    public String formatCount(long count) {
        if (count < 1000000)
            return countFormat.format(count);
        else
            return formatAbbreviated(count);
    }

    // to fetch the first word name of longer names
    public String firstWord(String str) {
        try {
            // "Blue Fox" returns "Blue"; a leading space yields an empty first element, so " Fox"
            // returns an empty string, and null input is caught and returned as null.
            String[] firstWork = str.split(" ");
            if (firstWork.length > 1)
                str = firstWork[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public String formatAbbreviated(long n) {
        String formatted = "";
        String suffix = "";

        try {
            double val = 0;

            // Checks run from the largest unit down so each value gets the biggest fitting suffix;
            // values under 1000, negatives included, return plain digits.
            if (n >= 1000000000000l) {
                val = (n / 1e12);
                suffix = "T";
            } else if (n >= 1000000000l) {
                val = (n / 1e9);
                suffix = "B";
            } else if (n >= 1000000l) {
                val = (n / 1e6);
                suffix = "M";
            } else if (n >= 1000l) {
                val = (n / 1e3);
                suffix = "K";
            } else
                return String.valueOf(n);

            // A whole quotient keeps the double's one-decimal text, so 3000000 gives 3.0M, while
            // 1234567 gives 1.234567, rounded to 1.23M.
            if (((val * 10) % 10) == 0)
                formatted = ((val * 10) / 10) + suffix;
            else
                formatted = (roundTwoDecimals(val)) + suffix;

        } catch (Exception e) {
            e.printStackTrace();
            formatted = String.valueOf(n);
        }

        return formatted;
    }

    public long parseDate(String str) {
        Date date = new Date();
        try {
            // Expects millisecond timestamps with a literal Z, read as GMT; on a parse failure
            // date keeps its initial value, so the current time is returned.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
             formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = formatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    public String formatDate(long time) {
        Date date = new Date(time);

        // Uses the same pattern and zone as parseDate, so the text it returns is accepted there.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        return formatter.format(date);
    }

    // decodes Base64 input and decrypts it; returns the input unchanged on any failure
    public String decrypt(String encrypted) {
        String decrypted = encrypted;

        try {
            // The key is the UTF-8 bytes of cipherKey, used with cipherIv; the input is Base64
            // without line wrapping.
            byte[] raw = cipherKey.getBytes("UTF-8");

            byte[] enc = Base64.decode(encrypted.toString().getBytes("UTF-8"), Base64.NO_WRAP);

            byte[] ret = AesCipher.decrypt(cipherIv, raw, enc);
            decrypted = new String(ret, "UTF-8");

        } catch (Exception e) {

        }

        return decrypted;
    }


    public int counter = 0;
    public boolean ready = false;

    public boolean online = false;
    public int selectedIndex = -1, selectionCount = 0;

    public String appLabel = "", pendingData = "";

    public boolean failed = false;
    public String cipherKey = "YOUR_CIPHER_KEY";
    public byte[] cipherIv = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public InterstitialAd interstitial;

    public Typeface regularFont, boldFont;
    public boolean visible = true;
    public boolean loaded = false, loading = false;
    public boolean muted = false;

    public ChatSession session;

    public int level = 0;
 
    public int maxRetries, screenWidth;
    public String[] names;
    public int total;


    
    /**
     * Each call builds a new InterstitialAd that replaces the previous one, taking the unit id
     * from string resources; errors are only logged.
     */
    public void loadInterstitial(Context appContext) {
        try {
            interstitial = new InterstitialAd(appContext);
            interstitial.setAdUnitId(appContext.getResources().getString(R.string.interstitial_ads_id));
            if (!interstitial.isLoaded()) {
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitial() {
        // An ad shows only after loadInterstitial has run and the ad has loaded, and only while
        // the showads preference is on.
        if (interstitial != null && interstitial.isLoaded() && PreferenceManager.isShowAds()) {
            interstitial.show();
        }
    }


    public boolean logged;
    public String profilePicture, userName, countryFlag, bucketUrl;
    public boolean enabled;
    public int restartSeconds;

    public long coins;


}
