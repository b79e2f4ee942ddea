/*
 * Shows the end-of-game result screen, then returns to the game or leaves it. onCreate reads the
 * "data", "isOnline", "isLocal" and "Timer" intent extras and finds and sizes the views. It then
 * calls showResult, which parses the JSON, picks a winner, and sets the texts, sound, picture and
 * the visibility of the token animations. While the screen is resumed, messageHandler is
 * registered with ConnectionManager. Message 1013 starts the countdown that closes the screen, and
 * any code other than 70 and 71 is copied to PlayingScreen.uiHandler. bindViews must run before
 * applyLayoutSizes and showResult, which read the view fields it sets.
 */
package com.braverel.ludopro2018game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.GameResumeStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import utils.AppConfig;
import utils.ClickSound;
import utils.Analytics;
import utils.ConnectionManager;
import utils.Helper;
import utils.LoaderDialog;
import utils.Logger;
import utils.PreferenceManager;

/**
 * Acts as the click listener for both the continue and exit buttons, so onClick tells them apart
 * by reference.
 */
public class Activity_Winner extends Activity implements View.OnClickListener {
    /**
     * Shared singleton that supplies the fonts, screen size, image base URL, restart seconds,
     * session and connection used below.
     */
    private AppConfig config = AppConfig.getInstance();
    /**
     * One placeholder drawable covers the loading, empty-URI and failure cases, so the profile
     * slot is never left blank while a remote picture is pending or after it fails.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .displayer(new FadeInBitmapDisplayer(100))
            .showImageOnLoading(R.drawable.photo_profile)
            .showImageForEmptyUri(R.drawable.photo_profile).showImageOnFail(R.drawable.photo_profile)
            .cacheInMemory(true)
            .build();
    /**
     * Stays null until startCountdown runs, which is why onDestroy checks it before cancelling.
     */
    CountDownTimer countdownTimer;
    /**
     * Together these pick one of three modes: online, local (isLocal true), or the remaining
     * offline mode where both are false.
     */
    private boolean isOnline = false, isLocal = false;
    /**
     * Read from the "Timer" extra with a default of 5. Online it is overwritten with
     * config.restartSeconds after showResult has run.
     */
    private int timerSeconds;
    /**
     * Set only in setupFullScreen. If onCreate returns early it stays 0, and onWindowFocusChanged
     * then skips the flags.
     */
    private int sdkVersion;
    private Handler messageHandler;
    private LoaderDialog loader;
    /**
     * Time of the last accepted click in SystemClock.elapsedRealtime milliseconds. 0 lets the
     * first click through.
     */
    private long lastClickTime = 0;
    private FrameLayout topFrame;
    private TextView titleText, congratsText, winnerText, timerText;
    private ImageView profilePic;
    private Button continueButton, exitButton;
    /**
     * Twelve GIF views that are sized in applyLayoutSizes and all hidden when the current user did
     * not win.
     */
    private GifImageView tokenFinish1, tokenFinish2, tokenFinish3, tokenFinish4, tokenFinish5,
            tokenFinish6, tokenFinish7, tokenFinish8, tokenFinish9, tokenFinish10, tokenFinish11,
            tokenFinish12;


    /**
     * Turns on sticky immersive mode and puts it back whenever the system reports that the
     * fullscreen flag was cleared.
     */
    private void setupFullScreen() {
        sdkVersion = Build.VERSION.SDK_INT;

        // These flags need API 19 or later, so on older devices the window is left as it is.
        if (sdkVersion >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Only the fullscreen bit is checked. For example, when the user swipes the
                    // bars into view, that bit drops to 0 and the whole flag set is applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_FULLSCREEN);

                    }
                }
            });
        }

    }

    /**
     * Expects the root to hold a "data" object with a "pi" array. Any missing key or wrong type
     * throws JSONException, which closes the screen in the catch block.
     */
    private void showResult(String data) {
        try {
            JSONObject root = new JSONObject(data);
            JSONObject jData = root.getJSONObject("data");
            JSONArray playerArray = jData.getJSONArray("pi");

            JSONObject jWinner = null;
            // An empty "pi" array means there is nothing to show, so the else branch finishes the
            // activity.
            if(playerArray.length() > 0) {
                if (isOnline) {
                    // Online, the first entry whose "w" is true wins. If none has it, jWinner
                    // stays null and the texts keep whatever the layout gave them.
                    for (int i = 0; i < playerArray.length(); i++) {
                        // The has() check avoids the JSONException that getBoolean would throw
                        // when an entry has no "w" key.
                        if (playerArray.getJSONObject(i).has("w") && playerArray.getJSONObject(i).getBoolean("w")) {
                            jWinner = playerArray.getJSONObject(i);
                            break;
                        }
                    }
                } else {
                    // Offline, there is no "w" flag to read, so array order decides and entry 0 is
                    // taken as the winner.
                    jWinner = playerArray.getJSONObject(0);
                }

                if (jWinner != null) {
                    // "_id" and "un" are required and throw if absent. "pp" goes through
                    // optString, so a missing picture gives an empty string instead of an error.
                    String id = jWinner.getJSONObject("ui").getString("_id");
                    // The name is passed through config.firstWord for the online and
                    // offline-versus-you texts. The local branch below reads "un" again without
                    // it.
                    String winnerName = config.firstWord(jWinner.getJSONObject("ui").getString("un"));
                    String profilePicLink = jWinner.getJSONObject("ui").optString("pp");


                    // Online compares the winner id with PreferenceManager.getUid, local shows a
                    // neutral "Result", and the other offline mode compares with
                    // PreferenceManager.getOuid.
                    if (isOnline) {
                        if (id.contentEquals(PreferenceManager.getUid())) {
                            congratsText.setVisibility(View.VISIBLE);
                            winnerText.setText("You won");
                            titleText.setText("YOU WON");
                            // Helper.play runs only when the ringer is not silent and the sound
                            // preference is on. Vibrate mode still counts as not silent.
                            if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                                if (PreferenceManager.isSound()) {
                                    Helper.play(getApplicationContext());
                                }

                            }
                        } else {
                            // A loss hides the congratulations line and all twelve token
                            // animations, leaving only the winner's name.
                            congratsText.setVisibility(View.GONE);
                            winnerText.setText(winnerName + " won");
                            titleText.setText("YOU LOST");

                            tokenFinish1.setVisibility(View.GONE);
                            tokenFinish2.setVisibility(View.GONE);
                            tokenFinish3.setVisibility(View.GONE);
                            tokenFinish4.setVisibility(View.GONE);
                            tokenFinish5.setVisibility(View.GONE);
                            tokenFinish6.setVisibility(View.GONE);
                            tokenFinish7.setVisibility(View.GONE);
                            tokenFinish8.setVisibility(View.GONE);
                            tokenFinish9.setVisibility(View.GONE);
                            tokenFinish10.setVisibility(View.GONE);
                            tokenFinish11.setVisibility(View.GONE);
                            tokenFinish12.setVisibility(View.GONE);


                        }
                    } else if (isLocal) {
                        // Local games show the full "un" value and always call Helper.play under
                        // the same ringer and preference checks, with no win or loss wording.
                        String winnerName2 = jWinner.getJSONObject("ui").getString("un");

                        congratsText.setVisibility(View.GONE);
                        winnerText.setText(winnerName2 + " won");
                        titleText.setText("Result");
                        if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            if (PreferenceManager.isSound()) {
                                Helper.play(getApplicationContext());
                            }

                        }

                    } else {
                        // Same layout as the online branch, but the id is checked against
                        // PreferenceManager.getOuid rather than getUid.
                        if (id.contentEquals(PreferenceManager.getOuid())) {
                            congratsText.setVisibility(View.VISIBLE);
                            winnerText.setText("You won");
                            titleText.setText("YOU WON");
                            if (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                                if (PreferenceManager.isSound()) {
                                    Helper.play(getApplicationContext());
                                }

                            }
                        } else {
                            congratsText.setVisibility(View.GONE);
                            winnerText.setText(winnerName + " won");
                            titleText.setText("YOU LOST");

                            tokenFinish1.setVisibility(View.GONE);
                            tokenFinish2.setVisibility(View.GONE);
                            tokenFinish3.setVisibility(View.GONE);
                            tokenFinish4.setVisibility(View.GONE);
                            tokenFinish5.setVisibility(View.GONE);
                            tokenFinish6.setVisibility(View.GONE);
                            tokenFinish7.setVisibility(View.GONE);
                            tokenFinish8.setVisibility(View.GONE);
                            tokenFinish9.setVisibility(View.GONE);
                            tokenFinish10.setVisibility(View.GONE);
                            tokenFinish11.setVisibility(View.GONE);
                            tokenFinish12.setVisibility(View.GONE);


                        }
                    }

                    // The picture source depends only on isOnline: a URL for online games and a
                    // resource id for both offline modes.
                    if (isOnline) {
                        String picLink = profilePicLink;
                        // A picture link without "http" is treated as relative and gets
                        // config.imageBaseUrl put in front of it. A link that already contains "http"
                        // anywhere is used as it is.
                        if (!picLink.contains("http")) {
                            picLink = config.imageBaseUrl + picLink;
                        }
                        // All four callbacks are empty, so loading and failure are shown only
                        // through the placeholders in imageOptions.
                        ImageLoader.getInstance().displayImage(picLink, profilePic, imageOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                           FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                           Bitmap loadedImage) {

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    } else {
                        // offline players carry a drawable resource id as their picture
                        int picId = jWinner.getJSONObject("ui").optInt("pp");
                        // optInt returns 0 when "pp" is missing, and a resource id of 0 removes
                        // the background instead of throwing. The picture is set as the
                        // background, not as the image source.
                        profilePic.setBackgroundResource(picId);
                    }
                }
            }else {
                // finish() does not stop onCreate, which still runs its remaining steps after
                // showResult returns.
                finish();
            }

        } catch (JSONException e) {
            // Any parse error ends the screen instead of leaving it half filled.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Scales a value from a 1280-high design to config.screenHeight, using integer division. For
     * example, 20 with screenHeight 1920 gives 30.
     */
    private int scaleHeight(int value) {
        // The multiplication comes before the division so that the truncation happens only once,
        // at the end.
        return value * config.screenHeight / 1280;
    }

    /**
     * Scales a value from a 720-wide design to config.screenWidth, truncating the result. For example,
     * 663 with screenWidth 1080 gives 994.
     */
    private int scaleWidth(int value) {
        return value * config.screenWidth / 720;
    }


    /**
     * The handler is created on the main thread in onCreate, so callbacks run on the UI thread.
     * Returning false lets the Handler's own handleMessage run too, and for a plain Handler that
     * does nothing.
     */
    private void setupMessageHandler() {
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Code 70 expects msg.obj to be a JSON string with a "message" field. A parse
                // error is logged and the loader stays as it was.
                if (msg.what == 70) {
                    // show loader with the given message
                    try {
                        JSONObject res = new JSONObject(msg.obj.toString());
                        String text = res.getString("message");
                        showLoader(text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 71) {
                    // hide loader
                    setLoaderState(0);
                } else if (msg.what == 1013) {
                    //countdown timer:
                    startCountdown();
                    // A new Message is built with copyFrom because the message being handled is
                    // still in use and cannot be queued again. If PlayingScreen.uiHandler is null,
                    // the forward is skipped.
                    if (PlayingScreen.uiHandler != null) {
                        Message forwardMessage = new Message();
                        forwardMessage.copyFrom(msg);
                        PlayingScreen.uiHandler.sendMessage(forwardMessage);
                    }
                } else {
                    // Every code other than 70, 71 and 1013 is passed on unchanged, and dropped
                    // when PlayingScreen.uiHandler is null.
                    if (PlayingScreen.uiHandler != null) {
                        Message forwardMessage = new Message();
                        forwardMessage.copyFrom(msg);
                        PlayingScreen.uiHandler.sendMessage(forwardMessage);
                    }
                }
                return false;
            }
        });
    }


    /**
     * Posts to the UI thread so that it can be called from any thread. The "" + text concatenation
     * turns a null text into the string "null" rather than failing.
     */
    private void showLoader(final String text) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Logger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + text);
                    loader.show("" + text);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up every view and applies fonts and pixel text sizes scaled from a 720-wide design.
     * The continue and exit buttons get this activity as their click listener.
     */
    private void bindViews() {
        topFrame = (FrameLayout) findViewById(R.id.frmToppestFrame);
        // With a 1080x1920 screen, the 20-unit padding becomes 30 px on every side.
        topFrame.setPadding(scaleWidth(20), scaleHeight(20), scaleWidth(20), scaleHeight(20));

        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setTypeface(config.boldFont);
        // Sizes are in raw pixels, so 36 design units give 54 px text on a 1080-wide screen.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));

        profilePic = (ImageView) findViewById(R.id.ivUserProfilePic);
        congratsText = (TextView) findViewById(R.id.tvCongratulationsText);
        congratsText.setTypeface(config.regularFont);
        congratsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        winnerText = (TextView) findViewById(R.id.tvWinner);
        winnerText.setTypeface(config.regularFont);
        winnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        continueButton = (Button) findViewById(R.id.btnContinue);
        continueButton.setTypeface(config.regularFont);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        continueButton.setOnClickListener(this);

        exitButton = (Button) findViewById(R.id.btnExit);
        exitButton.setTypeface(config.regularFont);
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        exitButton.setOnClickListener(this);

        timerText = (TextView) findViewById(R.id.tvTimer);
        timerText.setTypeface(config.regularFont);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        tokenFinish1 = (GifImageView) findViewById(R.id.gifTokenFinish1);
        tokenFinish2 = (GifImageView) findViewById(R.id.gifTokenFinish2);
        tokenFinish3 = (GifImageView) findViewById(R.id.gifTokenFinish3);
        tokenFinish4 = (GifImageView) findViewById(R.id.gifTokenFinish4);
        tokenFinish5 = (GifImageView) findViewById(R.id.gifTokenFinish5);
        tokenFinish6 = (GifImageView) findViewById(R.id.gifTokenFinish6);
        tokenFinish7 = (GifImageView) findViewById(R.id.gifTokenFinish7);
        tokenFinish8 = (GifImageView) findViewById(R.id.gifTokenFinish8);
        tokenFinish9 = (GifImageView) findViewById(R.id.gifTokenFinish9);
        tokenFinish10 = (GifImageView) findViewById(R.id.gifTokenFinish10);
        tokenFinish11 = (GifImageView) findViewById(R.id.gifTokenFinish11);
        tokenFinish12 = (GifImageView) findViewById(R.id.gifTokenFinish12);
    }

    /**
     * Counts down timerSeconds, ticking once per second, then closes the screen. Online,
     * timerSeconds was replaced by config.restartSeconds in onCreate.
     */
    private void startCountdown() {
        // The view may have been INVISIBLE or GONE since onCreate, so it is shown again before the
        // ticks begin.
        timerText.setVisibility(View.VISIBLE);
        // The ticks come once per second. With timerSeconds 5, the total is 5000 ms.
        countdownTimer = new CountDownTimer(timerSeconds * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Dividing by 1000 truncates, so 4999 ms remaining is shown as 4 seconds.
                timerText.setText("New Game begins in " + (int) (l / 1000) + " seconds");
            }

            @Override
            public void onFinish() {
                // Closing the screen with a slide-out matches the animation used by the buttons.
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            }
        }.start();
    }

    /**
     * All sizes are scaled from width only, and each height keeps its design aspect ratio. The
     * frame is 663x513 in design units. With screenWidth 1080 it becomes 994 wide and 769 high.
     */
    private void applyLayoutSizes() {
        // The frame height is derived from the scaled width, not from scaleHeight, so its 663:513
        // shape holds on any screen.
        int mainTemp = scaleWidth(663);
        int mainTemp2 = mainTemp * 513 / 663;
        FrameLayout.LayoutParams mainFrame = (FrameLayout.LayoutParams) findViewById(R.id.frmMainFrame).getLayoutParams();
        mainFrame.width = mainTemp;
        mainFrame.height = mainTemp2;


        // With a 1080-wide screen, the title becomes 552x162 with a top margin of -45, which pulls
        // it up over the frame edge.
        int titleTemp = scaleWidth(368);
        int titleTemp2 = titleTemp * 108 / 368;
        FrameLayout.LayoutParams titleLp = (FrameLayout.LayoutParams) findViewById(R.id.tvTitle).getLayoutParams();
        titleLp.width = titleTemp;
        titleLp.height = titleTemp2;
        titleLp.topMargin = titleTemp2 * (-30) / 108;

        // The image container is square, 450x450 at 1080 wide.
        int temp = scaleWidth(300);

        LinearLayout.LayoutParams imageHolder = (LinearLayout.LayoutParams) findViewById(R.id.frmUserImageContainer).getLayoutParams();
        imageHolder.width = temp;
        imageHolder.height = temp;

        // 222 becomes 333 wide, and 333*195/222 = 292.5 truncates to 292 high.
        int imgTemp1 = scaleWidth(222);
        int imgTemp2 = imgTemp1 * 195 / 222;
        FrameLayout.LayoutParams imgBgTemp = (FrameLayout.LayoutParams) findViewById(R.id.frmWinnerFrame).getLayoutParams();
        imgBgTemp.width = imgTemp1;
        imgBgTemp.height = imgTemp2;


        // The profile picture is square: 195 px at 1080 wide.
        temp = scaleWidth(130);
        FrameLayout.LayoutParams profilePicTemp = (FrameLayout.LayoutParams) findViewById(R.id.ivUserProfilePic).getLayoutParams();
        profilePicTemp.width = temp;
        profilePicTemp.height = temp;


        // 269.5 scales to 403 (403.5 truncated), the height is 101, and the bottom margin is
        // 101*20/68 = 29.
        temp = scaleWidth(269);
        int temp2 = temp * 68 / 269;
        FrameLayout.LayoutParams badgeTemp = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerBadge).getLayoutParams();
        badgeTemp.width = temp;
        badgeTemp.height = temp2;
        badgeTemp.bottomMargin = temp2 * (20) / 68;

        // This is the only height-based size in the method. It gives 15 px on a 1920-high screen.
        temp = scaleHeight(10);
        LinearLayout.LayoutParams buttonContainer = (LinearLayout.LayoutParams) findViewById(R.id.llButtonContainer).getLayoutParams();
        buttonContainer.topMargin = temp;

        // Both buttons share one size, 225x75 at 1080 wide. The exit button's left gap is
        // 225*10/50 = 45 px.
        int btnContinueTemp = scaleWidth(150);
        int btnContinueTemp2 = btnContinueTemp * 50 / 150;
        LinearLayout.LayoutParams continueTemp = (LinearLayout.LayoutParams) findViewById(R.id.btnContinue).getLayoutParams();
        continueTemp.width = btnContinueTemp;
        continueTemp.height = btnContinueTemp2;

        LinearLayout.LayoutParams exitTemp = (LinearLayout.LayoutParams) findViewById(R.id.btnExit).getLayoutParams();
        exitTemp.width = btnContinueTemp;
        exitTemp.height = btnContinueTemp2;
        exitTemp.leftMargin = btnContinueTemp * 10 / 50;

        // 399 becomes 598, giving a timer height of 74 and a top margin of 14. Only the height is
        // set here, and the width is left to the layout.
        int tvTimerTemp = scaleWidth(399);
        int tvTimerTemp2 = tvTimerTemp * 50 / 399;

        LinearLayout.LayoutParams tvTimerTempLp = (LinearLayout.LayoutParams) findViewById(R.id.tvTimer).getLayoutParams();
        tvTimerTempLp.height = tvTimerTemp2;
        tvTimerTempLp.topMargin = tvTimerTemp2 * 10 / 50;

        LinearLayout.LayoutParams llWinner = (LinearLayout.LayoutParams) findViewById(R.id.llWinnerName).getLayoutParams();
        // Integer division truncates toward zero, so 74*-12/50 = -17.76 gives -17, not -18. This
        // pulls the name row up by 17 px.
        llWinner.topMargin = tvTimerTemp2 * -12 / 50;

        //token 1
        temp = scaleWidth(260);
        FrameLayout.LayoutParams tkTemp1 = (FrameLayout.LayoutParams) tokenFinish1.getLayoutParams();
        tkTemp1.height = temp;
        tkTemp1.width = temp;

        //token 2
        temp = scaleWidth(220);
        FrameLayout.LayoutParams tkTemp2 = (FrameLayout.LayoutParams) tokenFinish2.getLayoutParams();
        tkTemp2.height = temp;
        tkTemp2.width = temp;
        // At 1080 wide, token 2 is 330 px, with left and top margins of 300 and 120.
        tkTemp2.leftMargin = temp * 200 / 220;
        tkTemp2.topMargin = temp * 80 / 220;

        //token 3
        temp = scaleWidth(180);
        FrameLayout.LayoutParams tkTemp3 = (FrameLayout.LayoutParams) tokenFinish3.getLayoutParams();
        tkTemp3.height = temp;
        tkTemp3.width = temp;
        tkTemp3.leftMargin = temp * 400 / 180;
        tkTemp3.topMargin = temp * 300 / 180;

        //token 4
        temp = scaleWidth(200);
        FrameLayout.LayoutParams tkTemp4 = (FrameLayout.LayoutParams) tokenFinish4.getLayoutParams();
        tkTemp4.height = temp;
        tkTemp4.width = temp;
        tkTemp4.leftMargin = temp * 440 / 200;
        tkTemp4.topMargin = temp * 80 / 200;

        //token 5
        temp = scaleWidth(160);
        FrameLayout.LayoutParams tkTemp5 = (FrameLayout.LayoutParams) tokenFinish5.getLayoutParams();
        tkTemp5.height = temp;
        tkTemp5.width = temp;
        tkTemp5.leftMargin = temp * 440 / 160;
        tkTemp5.topMargin = temp * 500 / 160;


        //token 6
        temp = scaleWidth(160);
        FrameLayout.LayoutParams tkTemp6 = (FrameLayout.LayoutParams) tokenFinish6.getLayoutParams();
        tkTemp6.height = temp;
        tkTemp6.width = temp;
        tkTemp6.leftMargin = temp * 180 / 160;
        tkTemp6.topMargin = temp * 560 / 160;

        //token 7
        temp = scaleWidth(280);
        FrameLayout.LayoutParams tkTemp7 = (FrameLayout.LayoutParams) tokenFinish7.getLayoutParams();
        tkTemp7.height = temp;
        tkTemp7.width = temp;
        tkTemp7.leftMargin = temp * 180 / 280;
        tkTemp7.topMargin = temp * 700 / 280;

        //token 8
        temp = scaleWidth(400);
        // Token 8 becomes 600 px, with margins of 90 and 450.
        FrameLayout.LayoutParams tkTemp8 = (FrameLayout.LayoutParams) tokenFinish8.getLayoutParams();
        tkTemp8.height = temp;
        tkTemp8.width = temp;
        tkTemp8.leftMargin = temp * 60 / 400;
        tkTemp8.topMargin = temp * 300 / 400;

        //token 9
        temp = scaleWidth(280);
        FrameLayout.LayoutParams tkTemp9 = (FrameLayout.LayoutParams) tokenFinish9.getLayoutParams();
        tkTemp9.height = temp;
        tkTemp9.width = temp;
        tkTemp9.leftMargin = temp * 60 / 280;
        tkTemp9.topMargin = temp * 900 / 280;

        //token 10
        temp = scaleWidth(280);
        FrameLayout.LayoutParams tkTemp10 = (FrameLayout.LayoutParams) tokenFinish10.getLayoutParams();
        tkTemp10.height = temp;
        tkTemp10.width = temp;
        tkTemp10.leftMargin = temp * 400 / 280;
        tkTemp10.topMargin = temp * 860 / 280;

        //token 11
        temp = scaleWidth(280);
        FrameLayout.LayoutParams tkTemp11 = (FrameLayout.LayoutParams) tokenFinish11.getLayoutParams();
        tkTemp11.height = temp;
        tkTemp11.width = temp;
        tkTemp11.leftMargin = temp * 420 / 280;
        tkTemp11.topMargin = temp * 680 / 280;

        //token 12
        temp = scaleWidth(220);
        FrameLayout.LayoutParams tkTemp12 = (FrameLayout.LayoutParams) tokenFinish12.getLayoutParams();
        tkTemp12.height = temp;
        tkTemp12.width = temp;
        tkTemp12.leftMargin = temp * 20 / 220;
        tkTemp12.topMargin = temp * 580 / 220;


    }

    /**
     * With a room in the session, it reports an "LT" event and closes the screen. Without a room,
     * it goes back to Dashboard. Any exception just closes the screen.
     */
    private void leaveTable() {
        Logger.log("Leave Table Called ===== ");
        JSONObject data = new JSONObject();
        try {
            if (config.session.getRoom() != null) {
                // OnSeat is sent as 1 or 0. The seat index "si", looked up by the current user's
                // uid, is added only when the user is seated.
                data.put("OnSeat", config.session.getRoom().isCurrentUserSeated() ? 1 : 0);
                if (config.session.getRoom().isCurrentUserSeated()) {
                    data.put("si", config.session.getRoom().findSeatIndex(PreferenceManager.getUid()));
                }
                Analytics.send(data, "LT");
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            } else {
                Intent i = new Intent(this, com.braverel.ludopro2018game.Dashboard.class);
                // CLEAR_TOP makes an existing Dashboard in the task come to the front, closing the
                // activities above it, instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    /**
     * The catch also covers calls made after onDestroy, where loader has been set to null.
     */
    public void setLoaderState(int state) {
        try {
            loader.setState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        // Back goes through the same path as the continue button, including its one-second click
        // guard.
        continueButton.performClick();
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 1000 ms after the last accepted one are ignored. For example, a second
        // tap 600 ms later does nothing, and lastClickTime is not moved by it.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (v == continueButton) {
            ClickSound.play();
            // Helper.release runs before either button leaves the screen, as it also does in
            // onDestroy.
            Helper.release();
            if (isOnline) {

                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            } else {
                // Offline, a message with only what = 1013 is sent to PlayingScreen.mainHandler
                // before the screen closes, when that handler exists.
                if (PlayingScreen.mainHandler != null) {
                    Message newGameMessage = new Message();
                    newGameMessage.what = 1013;
                    PlayingScreen.mainHandler.sendMessage(newGameMessage);
                }

                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            }
        } else if (v == exitButton) {
            ClickSound.play();
            Helper.release();
            if (isOnline) {
                leaveTable();
            } else {
                // Clears the resume flag in the store chosen by !isLocal, which is true for the
                // non-local offline mode and false for local games, before returning to Dashboard.
                GameResumeStore.getInstance(this, !isLocal).setGameResume(false);
                Intent i = new Intent(this, com.braverel.ludopro2018game.Dashboard.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the layout cannot be inflated, the activity finishes before any field is set.
            // Finishing inside onCreate skips straight to onDestroy, which checks for nulls.
            setContentView(R.layout.activity_winnner);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        setupFullScreen();
        loader = new LoaderDialog(this);

        String data = getIntent().getStringExtra("data");
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        // A missing "Timer" extra gives a 5-second countdown.
        timerSeconds = getIntent().getIntExtra("Timer", 5);

        Logger.log("dataaaaaaaaaaaaaaaaaaaaaaaaaaaa ::::::::::::::::: " + data + " " + isOnline);

        // The handler only receives messages once onResume hands it to ConnectionManager, so
        // building it here before the views is harmless.
        setupMessageHandler();


        // This order is required: applyLayoutSizes and showResult both read the view fields that
        // bindViews assigns.
        bindViews();
        applyLayoutSizes();

        showResult(data);

        // Online, INVISIBLE keeps the timer's space in the layout until a 1013 message starts the
        // countdown. Offline, GONE collapses it.
        if (isOnline) {
            timerText.setVisibility(View.INVISIBLE);
            // This is set after showResult, so the intent's "Timer" value is used only by the
            // offline modes.
            timerSeconds = config.restartSeconds;
        } else {
            timerText.setVisibility(View.GONE);
        }


        // The current interstitial is shown first and the next one is then requested.
        config.showInterstitial();
        config.loadInterstitial(getApplicationContext());


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a running countdown so that its onFinish cannot call finish on a destroyed
        // activity.
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            if (loader != null) {
                loader.dismiss();
                // Nulling the loader makes later setLoaderState calls fall into their catch block.
                loader = null;
            }

            Helper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes this screen the connection's current activity and context, and points
        // ConnectionManager's messages at this screen's handler.
        config.connection.currentActivity = this;
        config.connection.currentContext = this;
        ConnectionManager.setHandler(messageHandler);
    }

    /**
     * The lint check is suppressed because the API level is guarded through the saved sdkVersion,
     * which lint cannot follow.
     */
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the immersive flags again whenever focus returns, for example after the loader
        // dialog closes.
        if (sdkVersion >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }
}
