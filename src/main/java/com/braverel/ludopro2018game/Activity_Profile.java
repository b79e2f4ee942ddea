/*
 * Shows one player's profile, built from the JSON string passed as the intent's "data" extra, and
 * lets the viewer act on it. onCreate runs its steps in a fixed order: it hides the system bars,
 * binds and styles the views, creates the static messageHandler, scales sizes from a 720x1280
 * design, and then has loadProfile fill the views and choose which controls show for the player's
 * own profile and which for another user's. onResume hands messageHandler to ConnectionManager.
 * Its messages open the avatar, chat or magic store screens, drive the loader dialog or refresh
 * the picture, and any other code is copied on to PlayingScreen.uiHandler. Button presses are
 * throttled to one per second, and many of them end in an Analytics.send call with a short event
 * tag and finish().
 */
package com.braverel.ludopro2018game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Analytics;
import utils.AppConfig;
import utils.ClickSound;
import utils.ConnectionManager;
import utils.LoaderDialog;
import utils.Logger;
import utils.PreferenceManager;

public class Activity_Profile extends Activity implements OnClickListener {

    /**
     * Static, so other classes can post to it without holding this activity. Each onCreate
     * replaces it and onDestroy sets it to null, so after teardown the field reads null.
     */
    public static Handler messageHandler;

    /**
     * Shared singleton that supplies screen size, fonts, image URL prefixes, the session cache and
     * the debug flag used across this screen.
     */
    private AppConfig appConfig = AppConfig.getInstance();

    private LoaderDialog loaderDialog;

    /**
     * Stays 0 until hideSystemUi runs in onCreate. onWindowFocusChanged reads it to decide whether
     * to reapply the immersive flags.
     */
    private int sdkVersion;

    private FrameLayout topFrame;

    private TextView usernameView;

    private TextView countryLabelView;

    private TextView countryColumnView;

    private TextView countryValueView;

    private TextView gamePlayLabelView;

    private TextView gamePlayColumnView;

    private TextView gamePlayValueView;

    private TextView gameWonLabelView;

    private TextView gameWonColumnView;

    private TextView gameWonValueView;

    private TextView gameLostLabelView;

    private TextView gameLostColumnView;

    private TextView gameLostValueView;

    private ImageView profilePic;

    /**
     * userId, userName and profilePicUrl are filled by loadProfile from "_id", "un" and "pp". The
     * chat branch of the handler and the click handlers read them, so they only hold real values
     * once loadProfile has succeeded.
     */
    private String userId;

    private String userName;

    private String profilePicUrl;

    private Button magicButton;

    private Button closeButton;

    private Button editPicButton;

    private ImageView mapImage;

    private Button blockUserButton;

    private Button addFriendButton;

    private Button messageButton;

    private TextView friendsLabelView;

    private TextView friendsColumnView;

    private TextView friendsValueView;

    private LinearLayout blockAndBuddiesContainer;

    /**
     * Shared by every image load here. The photo_profile drawable shows while loading, for an
     * empty URI and on failure, and a loaded bitmap fades in over 1000 ms and is kept in the
     * memory cache.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(1000)).showImageOnLoading(R.drawable.photo_profile).showImageForEmptyUri(R.drawable.photo_profile).showImageOnFail(R.drawable.photo_profile).cacheInMemory(true).build();

    /**
     * Read from the "isFromTable" extra, with a default of false. When true, loadProfile hides
     * both name editing and picture editing.
     */
    private boolean isFromTable = false;

    private EditText nameEditText;

    private Button editNameButton;

    private Button doneEditNameButton;

    /**
     * Time of the last accepted click, on the elapsedRealtime clock. Ignored clicks do not update
     * it.
     */
    private long lastClickTime = 0;


    private void initMessageHandler() {
        // Built without a Looper argument, so it binds to the thread running onCreate, which is
        // the main thread, and its callback can touch views directly.
        messageHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {

                // Code 70 carries a JSON string whose "message" value becomes the loader text.
                // Malformed JSON or a missing key is only logged.
                if (msg.what == 70) {
                    try {
                        JSONObject messageObj = new JSONObject(msg.obj.toString());
                        String message = messageObj.getString("message");
                        showLoader(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 71) {
                    // Code 71 puts the loader dialog into state 0 through updateLoader.
                    updateLoader(0);

                } else if (msg.what == 1025) {
                    // Code 1025 opens avatar selection and passes the message object's string form
                    // on unchanged as "data".
                    Intent avatarScreenIntent = new Intent(Activity_Profile.this, Activity_AvatarSelection.class);
                    avatarScreenIntent.putExtra("data", msg.obj.toString());
                    startActivity(avatarScreenIntent);
                    overridePendingTransition(android.R.anim.slide_in_left, 0);

                } else if (msg.what == 10590) {
                    // The new picture path arrives in appConfig.profilePicture. When it has no "http" in
                    // it, it is taken as relative and appConfig.imageBaseUrl is put in front of it.
                    // For example, "p/1.png" becomes imageBaseUrl + "p/1.png".
                    String url = appConfig.profilePicture;
                    if (!url.contains("http"))
                        url = appConfig.imageBaseUrl + url;
                    // The shown picture is replaced in place, with a fade-in and the same
                    // placeholder rules as the first load. All the listener callbacks are empty,
                    // so nothing else reacts to success or failure.
                    ImageLoader.getInstance().displayImage(url, profilePic, imageOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) { }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) { }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
                    });

                } else if (msg.what == 1090) {
                    try {
                        // Code 1090 opens the chat screen for the profile on display. It combines
                        // the message's "data" array with the name, picture and id stored by
                        // loadProfile. A message without a "data" array opens nothing.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        JSONArray data = obj.getJSONArray("data");
                        Intent chatIntent = new Intent(Activity_Profile.this, Activity_Chat.class);
                        chatIntent.putExtra("isFromTable", false);
                        chatIntent.putExtra("un", userName);
                        chatIntent.putExtra("pp", profilePicUrl);
                        chatIntent.putExtra("data", data.toString());
                        chatIntent.putExtra("uid", userId);
                        startActivity(chatIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (msg.what == 5019) {
                    try {
                        // Code 5019 carries the magic store JSON. A parse failure skips both the
                        // caching and the opening below.
                        JSONObject magicStoreObj = new JSONObject(msg.obj.toString());
                        // The store data is cached in appConfig.session before the screen opens,
                        // so the magic button can open the store later without asking for it
                        // again.
                        appConfig.session.setMagicStoreData(magicStoreObj);
                        Intent goToMagicStore = new Intent(Activity_Profile.this, Activity_MagicStore.class);
                        goToMagicStore.putExtra("data", magicStoreObj.toString());
                        startActivity(goToMagicStore);
                        overridePendingTransition(android.R.anim.slide_in_left, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (PlayingScreen.uiHandler != null) {
                    // A Message that is being dispatched can't be sent again. A fresh Message
                    // therefore takes a copy of what, arg1, arg2, obj and the data bundle, and
                    // that copy is what gets sent.
                    Message forwardMessage = new Message();
                    forwardMessage.copyFrom(msg);
                    PlayingScreen.uiHandler.sendMessage(forwardMessage);
                }

                // Returning false lets the Handler's own handleMessage run as well. This Handler
                // does not override it, so nothing more happens.
                return false;
            }
        });
    }

    // Parses the profile JSON and binds it into the views.
    private void loadProfile(String data) {
        try {
            // These keys must be present: "data", "_id", "un", "pp", "counters" with "hw" and
            // "thp", and "fcount". A missing one throws, and the catch closes the screen.
            JSONObject profileJsonObject = new JSONObject(data);
            JSONObject dataObject = profileJsonObject.getJSONObject("data");

            userId = dataObject.getString("_id");
            String fid = "";
            if (dataObject.has("fid")) {
                fid = dataObject.getString("fid");
            }
            userName = dataObject.getString("un");
            profilePicUrl = dataObject.getString("pp");
            // optString gives "" for a missing key, so a profile with no flag or country still
            // loads, with blank values.
            String countryFlagUrl = dataObject.optString("cfp");
            String countryName = dataObject.optString("country");
            // Coins defaults to 0 when absent. The value is shown on the magic button through
            // formatCount.
            long coins = 0;
            if (dataObject.has("Coins")) {
                coins = dataObject.getLong("Coins");
            }
            int handsWon = dataObject.getJSONObject("counters").getInt("hw");
            int totalHandsPlayed = dataObject.getJSONObject("counters").getInt("thp");
            int friendCount = dataObject.getInt("fcount");

            // Compared with the uid stored in PreferenceManager. A match shows the picture, name
            // and coin buttons and hides the block, friend and message container.
            if (userId.contentEquals(PreferenceManager.getUid())) {
                editPicButton.setVisibility(View.VISIBLE);
                magicButton.setVisibility(View.VISIBLE);
                blockAndBuddiesContainer.setVisibility(View.GONE);
                editNameButton.setVisibility(View.VISIBLE);

            } else {
                editPicButton.setVisibility(View.INVISIBLE);
                editNameButton.setVisibility(View.GONE);
                blockAndBuddiesContainer.setVisibility(View.VISIBLE);

                // Another user's profile must carry "flags" with "isBlocked" and "_if", or the
                // whole load fails and the screen closes.
                int isBlockedByUser = dataObject.getJSONObject("flags").getInt("isBlocked");
                int isFriendWithUser = dataObject.getJSONObject("flags").getInt("_if");

                if (isBlockedByUser == 1) {
                    blockUserButton.setText("Unblock");
                } else {
                    blockUserButton.setText("Block");
                }
                // The int is stored as an Integer tag that onClick reads back to choose between
                // the two events. Only 0 and 1 lead to an action. On the own profile no tag is
                // set, and the container holding these buttons is hidden.
                blockUserButton.setTag(isBlockedByUser);

                if (isFriendWithUser == 1) {
                    addFriendButton.setText("Unfriend");
                } else {
                    addFriendButton.setText("Add as Friend");
                }
                addFriendButton.setTag(isFriendWithUser);
            }

            // These checks run after the own/other branch, so they override it. A non-empty stored
            // fid or an opening from the table hides name editing. The table case also hides
            // picture editing, even on the player's own profile.
            if (PreferenceManager.getFid().length() > 0 || isFromTable) {
                editNameButton.setVisibility(View.GONE);
            }

            if(isFromTable){
                editPicButton.setVisibility(View.GONE);
            }

            usernameView.setText(userName);
            countryValueView.setText(countryName);
            magicButton.setText(appConfig.formatCount(coins));

            gameWonValueView.setText(appConfig.formatCount(handsWon));
            gamePlayValueView.setText(appConfig.formatCount(totalHandsPlayed));
            // Losses are derived, not read. For example, "thp" 40 and "hw" 15 show 25 lost.
            gameLostValueView.setText(appConfig.formatCount(totalHandsPlayed - handsWon));
            friendsValueView.setText("" + friendCount);

            // Same relative-path rule as the 10590 handler branch: a path with no "http" anywhere
            // in it gets appConfig.imageBaseUrl in front.
            String url = profilePicUrl;
            if (!url.contains("http"))
                url = appConfig.imageBaseUrl + url;
            ImageLoader.getInstance().displayImage(url, profilePic, imageOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }

                @Override
                public void onLoadingStarted(String imageUri, View view) { }

                @Override
                public void onLoadingCancelled(String imageUri, View view) { }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
            });

            // The flag path is always prefixed with appConfig.bucketUrl, with no "http" check. An
            // empty "cfp" loads the prefix alone.
            ImageLoader.getInstance().displayImage(appConfig.bucketUrl + countryFlagUrl, mapImage, imageOptions);
            // Applied last, so outside debug mode the coin button stays hidden even on the
            // player's own profile.
            if (!appConfig.debugMode)
                magicButton.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
            // The views are already bound but may be partly filled. Closing the screen keeps a
            // half-loaded profile from staying visible.
            finish();
        }
    }

    /**
     * Scales a size given for a 1280-high design by appConfig.screenHeight. For example, with
     * screenHeight 1920, 20 becomes 30. Integer division rounds down.
     */
    private int scaleHeight(int num) {
        return appConfig.screenHeight * num / 1280;
    }

    /**
     * Scales a size given for a 720-wide design by appConfig.screenWidth. For example, with
     * screenWidth 1080, 28 becomes 42.
     */
    private int scaleWidth(int num) {
        return appConfig.screenWidth * num / 720;
    }

    private void hideSystemUi() {
        // Recorded here so that onWindowFocusChanged can use the same API check later.
        sdkVersion = Build.VERSION.SDK_INT;

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19 on, so older devices keep their
        // system bars.
        if (sdkVersion >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            // When the system shows the bars again, the FULLSCREEN bit clears and the listener
            // reapplies the full flag set, keeping the screen immersive.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
    }

    // Passes a status code to the loader dialog
    public void updateLoader(int message) {
        try {
            // The catch also covers a call after onDestroy, when loaderDialog is null.
            loaderDialog.setState(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoader(final String message) {
        try {
            // The handler already runs on the main thread, where runOnUiThread runs the block at
            // once. Calls from other threads are posted to the main thread instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
                    loaderDialog.show("" + message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Initialises and assigns the layout views
    private void bindViews() {
        topFrame = (FrameLayout) findViewById(R.id.frmToppestFrame);
        // Padding is scaled from the 20-pixel design value on each side.
        topFrame.setPadding(scaleHeight(20), scaleWidth(20), scaleHeight(20), scaleWidth(20));

        TextView titleText = (TextView) findViewById(R.id.tvTitle);
        // COMPLEX_UNIT_PX makes the sizes raw pixels, so the scaling comes from screenWidth alone.
        // For example, scaleWidth(36) at width 1080 gives 54 px at any density.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
        titleText.setTypeface(appConfig.boldFont);

        TextView multiplayerText = (TextView) findViewById(R.id.tvMultiplayerText);
        multiplayerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        multiplayerText.setTypeface(appConfig.boldFont);

        profilePic = (ImageView) findViewById(R.id.ivUserProfilePic);

        editPicButton = (Button) findViewById(R.id.btnEditProfilePic);
        editPicButton.setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.etEditname);
        nameEditText.setTypeface(appConfig.regularFont);
        nameEditText.setPadding(scaleWidth(10), 0, 0, 0);
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

        editNameButton = (Button) findViewById(R.id.btnEditName);
        editNameButton.setOnClickListener(this);

        doneEditNameButton = (Button) findViewById(R.id.btnDoneEditName);
        doneEditNameButton.setTypeface(appConfig.boldFont);
        doneEditNameButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(18));
        doneEditNameButton.setOnClickListener(this);


        usernameView = (TextView) findViewById(R.id.tvUserName);
        usernameView.setTypeface(appConfig.boldFont);
        usernameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        usernameView.setSelected(true);

        magicButton = (Button) findViewById(R.id.btnMagic);
        magicButton.setTypeface(appConfig.regularFont);
        magicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        magicButton.setOnClickListener(this);

        countryLabelView = (TextView) findViewById(R.id.tvCountryStr);
        countryLabelView.setTypeface(appConfig.boldFont);
        countryLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        countryColumnView = (TextView) findViewById(R.id.tvCountryColumn);
        countryColumnView.setTypeface(appConfig.regularFont);
        countryColumnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        LinearLayout mapContainer = (LinearLayout) findViewById(R.id.llMapContainer);
        mapContainer.setPadding(scaleWidth(4), 0, 0, 0);
        mapImage = (ImageView) findViewById(R.id.ivMap);

        countryValueView = (TextView) findViewById(R.id.tvCountryValue);
        countryValueView.setTypeface(appConfig.regularFont);
        countryValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        countryValueView.setPadding(scaleWidth(4), 0, 0, 0);
        countryValueView.setSelected(true);

        gamePlayLabelView = (TextView) findViewById(R.id.tvGamePlayStr);
        gamePlayLabelView.setTypeface(appConfig.boldFont);
        gamePlayLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        gamePlayColumnView = (TextView) findViewById(R.id.tvGamePlayColumn);
        gamePlayColumnView.setTypeface(appConfig.regularFont);
        gamePlayColumnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        gamePlayValueView = (TextView) findViewById(R.id.tvGamePlayValue);
        gamePlayValueView.setTypeface(appConfig.regularFont);
        gamePlayValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        gamePlayValueView.setPadding(scaleWidth(4), 0, 0, 0);

        gameWonLabelView = (TextView) findViewById(R.id.tvGameWonStr);
        gameWonLabelView.setTypeface(appConfig.boldFont);
        gameWonLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        gameWonColumnView = (TextView) findViewById(R.id.tvGameWonColumn);
        gameWonColumnView.setTypeface(appConfig.regularFont);
        gameWonColumnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        gameWonValueView = (TextView) findViewById(R.id.tvGameWonValue);
        gameWonValueView.setTypeface(appConfig.regularFont);
        gameWonValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        gameWonValueView.setPadding(scaleWidth(4), 0, 0, 0);

        gameLostLabelView = (TextView) findViewById(R.id.tvGameLostStr);
        gameLostLabelView.setTypeface(appConfig.boldFont);
        gameLostLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        gameLostColumnView = (TextView) findViewById(R.id.tvGameLostColumn);
        gameLostColumnView.setTypeface(appConfig.regularFont);
        gameLostColumnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        gameLostValueView = (TextView) findViewById(R.id.tvGameLostValue);
        gameLostValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        gameLostValueView.setPadding(scaleWidth(4), 0, 0, 0);
        gameLostValueView.setTypeface(appConfig.regularFont);

        friendsLabelView = (TextView) findViewById(R.id.tvFriendsStr);
        friendsLabelView.setTypeface(appConfig.boldFont);
        friendsLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        friendsColumnView = (TextView) findViewById(R.id.tvFriendsColumn);
        friendsColumnView.setTypeface(appConfig.regularFont);
        friendsColumnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        friendsValueView = (TextView) findViewById(R.id.tvFriendsValue);
        friendsValueView.setTypeface(appConfig.regularFont);
        friendsValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        friendsValueView.setPadding(scaleWidth(4), 0, 0, 0);

        closeButton = (Button) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        blockAndBuddiesContainer = (LinearLayout) findViewById(R.id.llBlockAndBuddiesContainer);

        addFriendButton = (Button) findViewById(R.id.btnAddFriend);
        addFriendButton.setOnClickListener(this);
        addFriendButton.setTypeface(appConfig.regularFont);
        addFriendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

        blockUserButton = (Button) findViewById(R.id.btnBlockUser);
        blockUserButton.setOnClickListener(this);
        blockUserButton.setTypeface(appConfig.regularFont);
        blockUserButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));


        messageButton = (Button) findViewById(R.id.btnMessage);
        messageButton.setOnClickListener(this);
        messageButton.setTypeface(appConfig.regularFont);
        messageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));

    }

    // Sizes and positions the layout views
    private void applyLayoutSizes() {
        FrameLayout.LayoutParams flp;
        LinearLayout.LayoutParams llp;

        // Fixes the country value column at 120 design pixels, which is 180 px on a 1080-wide
        // screen.
        int width = scaleWidth(120);
        int height;
        llp = (LinearLayout.LayoutParams) countryValueView.getLayoutParams();

        llp.width = width;

        // The main frame keeps the 663x513 design ratio. At width 1080, the width is 994 and the
        // height is 994*513/663, which is 769.
        width = scaleWidth(663);
        height = width * 513 / 663;
        flp = (FrameLayout.LayoutParams) findViewById(R.id.frmMainFrame).getLayoutParams();

        flp.width = width;
        flp.height = height;

        // The title keeps a 368x108 ratio. At width 1080 it is 552x162, and its top margin is
        // 162*-30/108, which is -45, so it is lifted above its frame.
        width = scaleWidth(368);
        height = width * 108 / 368;
        flp = (FrameLayout.LayoutParams) findViewById(R.id.tvTitle).getLayoutParams();

        flp.width = width;
        flp.height = height;
        flp.topMargin = height * -30 / 108;

        width = scaleWidth(132);
        height = width;
        flp = (FrameLayout.LayoutParams) profilePic.getLayoutParams();

        flp.height = height;
        flp.width = width;

        // The profile frame is 138 design pixels, 6 more than the 132 picture inside it.
        width = scaleWidth(138);
        height = width;
        llp = (LinearLayout.LayoutParams) findViewById(R.id.frmUserProfile).getLayoutParams();

        llp.height = height;
        llp.width = width;

        flp = (FrameLayout.LayoutParams) usernameView.getLayoutParams();
        // Uses the profile frame's height. At width 1080 that is 207, so the name gets
        // 207*150/138, which is 225 px.
        flp.width = height * 150 / 138;

        width = scaleWidth(49);
        height = width;
        flp = (FrameLayout.LayoutParams) editPicButton.getLayoutParams();

        flp.height = height;
        flp.width = width;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.llUsernameContainer).getLayoutParams();
        // A vertical gap, so it is scaled with scaleHeight, not scaleWidth.
        llp.topMargin = scaleHeight(20);

        width = scaleWidth(140);
        height = width * 40 / 140;

        flp = (FrameLayout.LayoutParams) nameEditText.getLayoutParams();
        flp.width = width;
        flp.height = height;


        width = scaleWidth(30);
        height = width;
        flp = (FrameLayout.LayoutParams) editNameButton.getLayoutParams();
        flp.height = height;
        flp.width = width;

        width = scaleWidth(30);
        height = width;
        flp = (FrameLayout.LayoutParams) doneEditNameButton.getLayoutParams();
        flp.height = height;
        flp.width = width;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.frmEditButtonCon).getLayoutParams();
        llp.leftMargin = scaleWidth(10);

        // A 200x60 design button with a top margin of a third of its height. At width 1080 that is
        // 300x90 with a margin of 30.
        width = scaleWidth(200);
        height = width * 60 / 200;
        llp = (LinearLayout.LayoutParams) magicButton.getLayoutParams();
        llp.width = width;
        llp.height = height;
        llp.topMargin = height * 20 / 60;

        // A separator 4 design pixels wide. Its margins are 5 and 10 times its width, so at width
        // 1080 they are 6 wide, 30 left and 60 right.
        width = scaleWidth(4);
        height = scaleHeight(299);
        llp = (LinearLayout.LayoutParams) findViewById(R.id.ivSep).getLayoutParams();
        llp.width = width;
        llp.height = height;
        llp.leftMargin = width * 20 / 4;
        llp.rightMargin = width * 40 / 4;

        // All stat rows share a 320 design width with a 14/320 top gap. At width 1080 that gives
        // 480 and 21. llCountry is set twice, and the second margin is the one that stays.
        width = scaleWidth(320);
        llp = (LinearLayout.LayoutParams) findViewById(R.id.llCountry).getLayoutParams();
        llp.width = width;
        llp.topMargin = width * 10 / 320;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.llCountry).getLayoutParams();
        llp.width = width;
        llp.topMargin = width * 14 / 320;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.llGamePlay).getLayoutParams();
        llp.width = width;
        llp.topMargin = width * 14 / 320;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.llGameWon).getLayoutParams();
        llp.width = width;
        llp.topMargin = width * 14 / 320;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.llGameLost).getLayoutParams();
        llp.width = width;
        llp.topMargin = width * 14 / 320;

        llp = (LinearLayout.LayoutParams) findViewById(R.id.llFriendsCounter).getLayoutParams();
        llp.width = width;
        llp.topMargin = width * 14 / 320;

        width = scaleWidth(70);
        height = width;
        flp = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
        flp.height = height;
        flp.width = width;

        flp = (FrameLayout.LayoutParams) blockAndBuddiesContainer.getLayoutParams();
        flp.bottomMargin = scaleHeight(50);

        width = scaleWidth(30);
        height = width;
        llp = (LinearLayout.LayoutParams) mapImage.getLayoutParams();
        llp.height = height;
        llp.width = width;

        width = scaleWidth(180);
        height = width * 60 / 180;
        llp = (LinearLayout.LayoutParams) blockUserButton.getLayoutParams();
        llp.width = width;
        llp.height = height;
        llp.leftMargin = width * 20 / 180;

        width = scaleWidth(180);
        height = width * 60 / 180;
        llp = (LinearLayout.LayoutParams) messageButton.getLayoutParams();
        llp.width = width;
        llp.height = height;
        llp.leftMargin = width * 20 / 180;

        // The width is 185 design pixels, but the height is the value left over from the message
        // button above. At width 1080 that is 277x90.
        width = scaleWidth(185);
        llp = (LinearLayout.LayoutParams) addFriendButton.getLayoutParams();
        llp.width = width;
        llp.height = height;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews looks up views and before the loader dialog
        // is built.
        setContentView(R.layout.activity_profile);

        loaderDialog = new LoaderDialog(this);

        // Also sets sdkVersion, which onWindowFocusChanged needs.
        hideSystemUi();

        String profileData = getIntent().getStringExtra("data");
        isFromTable = getIntent().getBooleanExtra("isFromTable", false);

        // bindViews must come first, because applyLayoutSizes and loadProfile both use the fields
        // it fills. loadProfile runs last so its visibility choices act on views that are already
        // sized.
        bindViews();
        initMessageHandler();

        applyLayoutSizes();

        loadProfile(profileData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from dismissing are only logged, so teardown still goes on to the handler
        // cleanup.
        try {
            if (loaderDialog != null) {
                loaderDialog.dismiss();
                loaderDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (messageHandler != null) {
            // Passing null removes every pending message and callback, so nothing queued runs
            // against this destroyed screen.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume, not only in onCreate, so this activity is registered again as
        // current whenever it returns to the foreground, whatever was registered while it was
        // covered.
        appConfig.connection.currentActivity = this;
        appConfig.connection.currentContext = this;
        ConnectionManager.setHandler(messageHandler);
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied whenever the window regains focus, for example after a dialog or
        // another screen has covered it.
        if (sdkVersion >= 19) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    // handles click events from various clickable items on the screen.
    @Override
    public void onClick(View v) {
        // For example, a click at 5000 ms and another at 5600 ms: the second is ignored, and
        // because ignored clicks leave lastClickTime alone, a click at 6000 ms is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;

        lastClickTime = SystemClock.elapsedRealtime();

        if (v == editPicButton) {
            ClickSound.play();
            // Sends the "AA" event with an empty object. The screen stays open, and a later 10590
            // message is what swaps the picture.
            Analytics.send(new JSONObject(), "AA");
        } else if (v == closeButton) {
            ClickSound.play();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        } else if (v == addFriendButton) {
            ClickSound.play();
            // The tag set in loadProfile picks the event: 0 sends "AB" and 1 sends "RB", each with
            // the viewed user's id under "BuId", and then the screen closes.
            if ((Integer) addFriendButton.getTag() == 0) {
                JSONObject dataObj = new JSONObject();
                try {
                    dataObj.put("BuId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.send(dataObj, "AB");
                this.finish();
            } else if ((Integer) addFriendButton.getTag() == 1) {
                JSONObject dataObj = new JSONObject();
                try {
                    dataObj.put("BuId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.send(dataObj, "RB");
                this.finish();
            }


        } else if (v == blockUserButton) {
            ClickSound.play();
            // Same pattern for blocking: tag 0 sends "BU" and tag 1 sends "UBU" with "BuId", and
            // then the screen closes.
            if ((Integer) blockUserButton.getTag() == 0) {
                JSONObject dataObj = new JSONObject();
                try {
                    dataObj.put("BuId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.send(dataObj, "BU");
                this.finish();
            } else if ((Integer) blockUserButton.getTag() == 1) {
                JSONObject dataObj = new JSONObject();
                try {
                    dataObj.put("BuId", userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.send(dataObj, "UBU");
                this.finish();
            }

        } else if (v == editNameButton) {
            ClickSound.play();
            // Swaps the name label for the edit field, fills it with the current name, places the
            // cursor at the end, and shows the done button in place of the edit button.
            usernameView.setVisibility(View.GONE);
            nameEditText.setVisibility(View.VISIBLE);
            nameEditText.setText(userName);
            nameEditText.setSelection(userName.length());
            editNameButton.setVisibility(View.GONE);
            doneEditNameButton.setVisibility(View.VISIBLE);

        } else if (v == doneEditNameButton) {
            ClickSound.play();

            // The views switch back before validation. With empty input, the old name stays shown
            // and only the toast appears.
            usernameView.setVisibility(View.VISIBLE);
            nameEditText.setVisibility(View.GONE);
            editNameButton.setVisibility(View.VISIBLE);
            doneEditNameButton.setVisibility(View.GONE);

            String uName = nameEditText.getText().toString().trim();
            // Input is trimmed first, so input of only spaces counts as empty.
            if (uName.length() < 1) {
                Toast.makeText(getApplicationContext(), "Please enter your name.", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject dataObj = new JSONObject();
                // The local name and label change as soon as the event is sent, without waiting
                // for any reply.
                userName = uName;
                try {
                    dataObj.put("un", uName);
                    dataObj.put("uid", PreferenceManager.getUid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.send(dataObj, "EN");
                usernameView.setText("" + uName);
            }


        } else if (v == messageButton) {
            ClickSound.play();

            JSONObject dataObj = new JSONObject();
            try {
                // Sends the viewed user's id under "fu" with the "GCTH" event. The screen stays
                // open, and the handler's 1090 branch is what opens a chat.
                dataObj.put("fu", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.send(dataObj, "GCTH");

        } else if (v == magicButton) {

            ClickSound.play();
            // length() counts the keys of the cached store object. A non-empty cache opens the
            // store directly. Otherwise "MGS" is sent, and the 5019 handler branch caches the
            // store data and opens it when that message arrives.
            if(appConfig.session.getMagicStoreData().length()>0) {
                Intent goToMagicStore = new Intent(this, Activity_MagicStore.class);
                goToMagicStore.putExtra("data", appConfig.session.getMagicStoreData().toString());
                startActivity(goToMagicStore);
                overridePendingTransition(android.R.anim.slide_in_left, 0);
            }else{
                Analytics.send(new JSONObject(), "MGS");
            }
        }
    }


}
