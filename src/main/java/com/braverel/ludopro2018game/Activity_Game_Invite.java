/*
 * Shows a friend picker for sending Facebook game requests, with login, a searchable grid,
 * per-friend checkboxes and batched sending. onCreate builds and scales the views and then calls
 * checkFriendsPermission, which asks the Graph API whether user_friends is granted. If it is,
 * loadInvitableFriends fetches the friends; if not, requestFacebookLogin asks for the permission
 * first. The friends go into FriendsAdapter, a four-column grid in which the checkboxes, the
 * search filter and the select-all box all act on the same InvitableFriend objects, and their
 * selected flag decides who is invited. The invite button passes the selected visible friends to
 * sendInvites, which sends up to 49 at a time and, after each success, calls removeInvited before
 * sending the rest. Login and game-request results reach their callbacks only because
 * onActivityResult forwards them to the shared callbackManager.
 */
package com.braverel.ludopro2018game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppConfig;
import utils.ClickSound;
import utils.ConnectionManager;
import utils.LoaderDialog;
import utils.Logger;
import utils.PreferenceManager;

/**
 * Handles clicks for both the close and the invite button; onClick tells them apart by comparing
 * the view with each field.
 */
public class Activity_Game_Invite extends Activity implements View.OnClickListener {
    private LoginManager loginManager;
    /**
     * Created in onCreate and shared by the login callback and the game-request dialog callback.
     * onActivityResult forwards results into it, and that is how those callbacks are reached.
     */
    CallbackManager callbackManager;
    Button  closeButton;

    /**
     * Set only in enableImmersiveMode and read by onWindowFocusChanged to decide whether to
     * re-apply the immersive flags.
     */
    private int sdkVersion;
    private CheckBox    selectAllCheckBox;
    private RecyclerView    recyclerView;
    private TextView    selectAllLabel;
    private EditText    searchField;
    private TextView    noMessageText;
    private Button  inviteButton;
    /**
     * Stays null until the friend list has loaded. For that reason the select-all listener checks
     * it, and onClick catches the failure if invite is pressed first.
     */
    private FriendsAdapter  adapter;

    /**
     * Shared singleton that supplies the screen size for the scale helpers, the fonts, the image
     * base URL and the connection object updated in onResume.
     */
    private AppConfig   settings=AppConfig.getInstance();
    /**
     * Cleared and refilled by loadInvitableFriends. The same list instance becomes the adapter's
     * allFriends, so removeInvited shrinks it too.
     */
    private ArrayList<FriendModels.InvitableFriend> invitableFriends=new ArrayList<>();
    /**
     * Main-thread handler used only to post hideSystemUiRunnable after a delay.
     */
    private Handler handler=new Handler();
    /**
     * Restores full-screen immersive flags; the keyboard listener posts it 500 ms after the
     * keyboard closes.
     */
    private Runnable hideSystemUiRunnable=new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    };
    /**
     * Avatars fade in over 1000 ms, show photo_profile while loading, for an empty URI or on
     * failure, and are cached in memory.
     */
    private DisplayImageOptions imageOptions=new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(1000)).showImageOnLoading(R.drawable.photo_profile).showImageForEmptyUri(R.drawable.photo_profile).showImageOnFail(R.drawable.photo_profile).cacheInMemory(true).build();
    /**
     * Built in initMessageHandler and handed to ConnectionManager in onResume, so connection
     * messages reach this screen while it is in front.
     */
    private Handler messageHandler;
    /**
     * Created in onCreate and set to null in onDestroy; showLoader catches the exception if it is
     * used after that.
     */
    private LoaderDialog loader;
    /**
     * Posts the update to the UI thread so it can be called from any thread. Concatenating with an
     * empty string turns a null message into the text "null".
     */
    private void showLoaderMessage(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
                    loader.show("" + message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales a 1280-based height by screenHeight with integer division. With screenHeight 1920, 30 becomes
     * 45.
     */
    private int scaleHeight(int value) {
        return (this.settings.screenHeight * value) / 1280;
    }

    /**
     * The handler is created during onCreate, so its callback runs on the main thread. Message 70
     * shows the loader with the "message" field of the JSON text in obj. Message 71 calls
     * showLoader(0). Any other message is passed to PlayingScreen.uiHandler if it exists, and
     * otherwise dropped.
     */
    private void initMessageHandler() {
        this.messageHandler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what==70) {
                    try {
                        // Malformed JSON or a missing "message" key is only printed, and the
                        // loader stays as it was.
                        JSONObject json =new JSONObject(message.obj.toString());
                        showLoaderMessage(json.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (message.what==71) {
                    showLoader(0);
                } else if (PlayingScreen.uiHandler!=null) {
                    // A copy is forwarded because the incoming Message is still being dispatched,
                    // and Android refuses to enqueue a Message that is already in use.
                    Message obMessage=new Message();
                    obMessage.copyFrom(message);
                    PlayingScreen.uiHandler.sendMessage(obMessage);
                }
                // Returning false lets the Handler's own handleMessage run after the callback.
                return false;
            }
        });
    }
    /**
     * Builds a new adapter over the given list and shows it in a four-column grid. The search
     * listener then sends every text change to this adapter.
     */
    private void setupList(ArrayList<FriendModels.InvitableFriend> friends) {
        this.adapter=new FriendsAdapter(friends);
        GridLayoutManager manager=new GridLayoutManager(this, 4);
        this.recyclerView.setLayoutManager(manager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);

        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Each keystroke starts a background filter; results that arrive after the text
                // has changed again are thrown away inside filterFriends.
                adapter.filterFriends(text.toString());
            }
        });
    }

    /**
     * Scales a 720-based width by screenWidth with integer division. With screenWidth 1080, 48 becomes 72.
     */
    private int scaleWidth(int value) {
        return (this.settings.screenWidth * value) / 720;
    }

    /**
     * Shows the please-wait loader, then reads the permission list for the user id stored in
     * PreferenceManager. With no current access token it goes straight to the re-login dialog.
     */
    private void checkFriendsPermission() {
        showLoaderMessage(getResources().getString(R.string.please_wait));
        
        if (AccessToken.getCurrentAccessToken()!=null) {
            String path="/"+PreferenceManager.getFid()+"/permissions";

            GraphRequest request=new GraphRequest(AccessToken.getCurrentAccessToken(),
                    path, null, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    Logger.log("WWWWWWWWWWWW :: "+graphResponse);

                    try {
                        // The "data" array holds objects with "permission" and "status". The scan
                        // stops at the first user_friends entry. For example,
                        // [{"permission":"public_profile","status":"granted"},{"permission":"user_friends","status":"declined"}]
                        // leads to requestFacebookLogin, and "granted" would load the friends
                        // instead.
                        JSONObject json =new JSONObject(graphResponse.getRawResponse());
                        Logger.log("WWWWWWWWWWWW json:: "+json);
                        JSONArray jsonArray=json.getJSONArray("data");
                        boolean blnFriend=false;
                        for (int i=0; i<jsonArray.length(); i++) {
                            if (jsonArray.getJSONObject(i).getString("permission").equals("user_friends")) {
                                blnFriend=true;
                                if (jsonArray.getJSONObject(i).getString("status").equals("granted")) {
                                    loadInvitableFriends();
                                } else {
                                    requestFacebookLogin();
                                }
                                break;
                            }
                        }
                        // A response without any user_friends entry also leads to the login
                        // request.
                        if (!blnFriend) {
                            requestFacebookLogin();
                        }
                    } catch (Exception e) {
                        // A missing raw response or a missing "data" key ends here with only a
                        // printed trace, and neither branch runs.
                        e.printStackTrace();
                    }
                }
            });
            request.executeAsync();
        } else {
            showReloginDialog();
        }
    }

    /**
     * Sets the loader to state 0, starts a read-permission login for public_profile and
     * user_friends, and registers the callback. The result arrives through onActivityResult and
     * callbackManager.
     */
    private void requestFacebookLogin() {
        showLoader(0);
        loginManager=LoginManager.getInstance();
        loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        loginManager.registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The new token is stored through PreferenceManager before the denied permissions
                // are checked, so it is saved even when the login is repeated.
                PreferenceManager.setOft(loginResult.getAccessToken().getToken());
                // If any permission was declined, the same two permissions are requested again. Otherwise the friends are loaded.
                if (loginResult.getRecentlyDeniedPermissions().size()>0) {
                    LoginManager.getInstance().logInWithReadPermissions(Activity_Game_Invite.this, Arrays.asList("public_profile", "user_friends"));
                } else {
                    loadInvitableFriends();
                }
            }

            @Override
            public void onError(FacebookException facebookException) {
            }

            @Override
            public void onCancel() {
                // A cancelled login closes the screen.
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            }
        });
    }

    /**
     * Clearing first keeps a repeated load from adding the same friends twice. Only the one
     * response to this request is read; its "data" array can hold up to the 5000 asked for.
     */
    private void loadInvitableFriends() {
        invitableFriends.clear();
        if (AccessToken.getCurrentAccessToken()!=null) {
            String path="me/invitable_friends?access_token="+AccessToken.getCurrentAccessToken().getToken()+"&limit=5000";

            GraphRequest request=new GraphRequest(AccessToken.getCurrentAccessToken(),
                    path, null, HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {

                    try {
                        // The loader is set to state 0 before parsing, so it changes even if
                        // parsing fails afterwards.
                        showLoader(0);
                        
                        JSONObject json=new JSONObject(graphResponse.getRawResponse());
                        JSONArray  jsonArray=json.getJSONArray("data");
                        for (int i=0; i<jsonArray.length(); i++) {
                            FriendModels.InvitableFriend friend=new FriendModels.InvitableFriend();
                            friend.setName(jsonArray.getJSONObject(i).getString("name"));
                            friend.setId(jsonArray.getJSONObject(i).getString("id"));
                            // Every friend starts selected, so pressing invite right after loading
                            // targets everyone shown.
                            friend.setSelected(true);
                            // An entry without name, id or picture.data.url throws, and the catch
                            // skips setupList, so no grid is shown for that response.
                            friend.setPictureUrl(jsonArray.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url"));
                            invitableFriends.add(friend);
                        }
                        // The field itself is passed, not a copy, so the adapter's allFriends and
                        // invitableFriends are the same list.
                        setupList(invitableFriends);
                        Logger.log("<<<<<<<<INVIREEEEEEE: "+jsonArray.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            request.executeAsync();
        } else {
            showReloginDialog();
        }
    }

    /**
     * Finds the views, attaches listeners and sets pixel text sizes scaled from a 720-wide design.
     * For example, on a 1080-wide screen the title's 48 becomes 72 px and the search text's 28
     * becomes 42 px.
     */
    private void initViews() {
        this.closeButton=(Button) findViewById(R.id.btnClose);
        this.closeButton.setOnClickListener(this);

        TextView textView=(TextView) findViewById(R.id.tvTitleInvite);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(48));
        textView.setTypeface(this.settings.boldFont);

        this.selectAllCheckBox=(CheckBox) findViewById(R.id.chkSelectAll);
        // This first listener allows for a missing adapter because the box can be toggled before
        // friends load. Once friends are shown, updateSelectAllCheckBox replaces it.
        this.selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (adapter!=null) {
                    adapter.selectAll(isChecked);
                }
            }
        });

        this.searchField=(EditText) findViewById(R.id.etSearch);
        this.searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        this.searchField.setTypeface(this.settings.regularFont);
        // Only the left padding is scaled; the other sides are set to 0.
        this.searchField.setPadding(scaleWidth(60), 0, 0, 0);

        this.selectAllLabel=(TextView) findViewById(R.id.tvSelectAll);
        this.selectAllLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
        this.selectAllLabel.setTypeface(this.settings.regularFont);

        this.noMessageText=(TextView) findViewById(R.id.tvNoMessage);
        this.noMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        this.noMessageText.setTypeface(this.settings.boldFont);

        this.inviteButton=(Button) findViewById(R.id.btnInvite);
        this.inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
        this.inviteButton.setTypeface(this.settings.regularFont);
        this.inviteButton.setOnClickListener(this);

        this.recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        // The first child of the content frame is the root of the inflated activity_game_invite
        // layout.
        final View activityRootView=((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // Re-applies immersive mode shortly after the soft keyboard is closed.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so layouts that keep the keyboard closed are ignored until it first
            // opens.
            private boolean lastKeyboardOpen;
            private final Rect visibleFrame;
            private final int baseOffset=100;
            // The threshold is 148 dp on API 21 and above and 100 dp below, and it is converted to
            // pixels on each layout. At density 3.0 on API 21, that is 444 px.
            private final int threshold=(Build.VERSION.SDK_INT>=21?48:0)+100;

            {
                this.visibleFrame=new Rect();
            }

            @Override
            public void onGlobalLayout() {
                int thresholdPx=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.threshold, activityRootView.getResources().getDisplayMetrics());
                activityRootView.getWindowVisibleDisplayFrame(this.visibleFrame);
                boolean keyboardOpen=true;
                // The keyboard counts as open when the root height minus the visible frame height
                // reaches the threshold. For example, a root of 1920 px with 1120 px visible gives
                // 800, which is at least 444, so the keyboard is open.
                if (activityRootView.getRootView().getHeight()-(this.visibleFrame.bottom-this.visibleFrame.top)<thresholdPx) {
                    keyboardOpen=false;
                }
                // Only a change between open and closed goes on; repeated layouts in the same
                // state return here.
                if (keyboardOpen==this.lastKeyboardOpen) {
                    Log.d("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                this.lastKeyboardOpen=keyboardOpen;
                // Only the change from open to closed posts the runnable, after 500 ms.
                if (!keyboardOpen) {
                    handler.postDelayed(hideSystemUiRunnable, 500);
                }
            }
        });
    }

    /**
     * Gives each control a width from scaleWidth and a height that keeps its design ratio. On a
     * 1080-wide screen, the title becomes 1080 by 139, the search field 510 by 60, the invite
     * button 180 by 60 with a 45 left margin, and the close button 105 square. The casts assume
     * the parent types in the layout XML; a different parent type would throw ClassCastException.
     */
    private void resizeViews() {
        int titleWidth=scaleWidth(720);
        int titleHeight=(titleWidth*93)/720;
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) findViewById(R.id.tvTitleInvite).getLayoutParams();
        layoutParams.width=titleWidth;
        layoutParams.height=titleHeight;

        ((LinearLayout.LayoutParams) findViewById(R.id.llViewContainer).getLayoutParams()).topMargin=scaleHeight(30);
        int width=scaleWidth(340);
        int height=(width*40)/340;

        layoutParams=(LinearLayout.LayoutParams) this.searchField.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=height;

        width=scaleWidth(120);
        height=(width*40)/120;
        layoutParams=(LinearLayout.LayoutParams) this.inviteButton.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=height;
        layoutParams.leftMargin=(width*30)/120;

        ((LinearLayout.LayoutParams) this.recyclerView.getLayoutParams()).topMargin=scaleHeight(30);
        width=scaleWidth(70);

        FrameLayout.LayoutParams layoutParams2=(FrameLayout.LayoutParams) this.closeButton.getLayoutParams();
        layoutParams2.width=width;
        layoutParams2.height=width;

        layoutParams2.leftMargin=scaleWidth(10);
        layoutParams2.topMargin=scaleHeight(10);
    }

    /**
     * Records the SDK level and, on API 19 and above, applies the flags. The listener applies them
     * again whenever the system reports that the fullscreen flag was cleared, for example after
     * the user swipes the bars in.
     */
    private void enableImmersiveMode() {
        this.sdkVersion=Build.VERSION.SDK_INT;
        if (this.sdkVersion>=19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView=getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN)==0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread so Graph callbacks and other threads can call it. The dialog cannot be
     * cancelled, and both buttons close the screen; YES also sends what=5 to Dashboard.mainHandler
     * after finishing.
     */
    public void showReloginDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoader(0);
                AlertDialog alertDialog=new AlertDialog.Builder(Activity_Game_Invite.this).create();
                alertDialog.setCancelable(false);
                alertDialog.setTitle("Re-Login");
                alertDialog.setMessage("Your Access Token is expired, please login again.");
                alertDialog.setButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ClickSound.play();
                        dialogInterface.dismiss();
                        finish();
                        overridePendingTransition(0, android.R.anim.slide_out_right);
                        Message message=new Message();
                        message.what=5;
                        Dashboard.mainHandler.sendMessage(message);
                    }
                });
                alertDialog.setButton2("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ClickSound.play();
                        dialogInterface.dismiss();
                        finish();
                        overridePendingTransition(0, android.R.anim.slide_out_right);
                    }
                });
                // Showing a dialog on an activity that is finishing can throw, so the dialog is
                // skipped in that case.
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Passes the state to LoaderDialog.setState; every call in this class passes 0. Failures,
     * including those after onDestroy has cleared the loader, are only printed.
     */
    public void showLoader(int state) {
        try {
            this.loader.setState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog and the views below are created on the first showMessageDialog call and reused
     * after that.
     */
    private Dialog messageDialog;
    private Button okButton;
    private Button cancelButton;
    private TextView descriptionText;
    private TextView titleText;
    /**
     * After the first build, only the texts and the OK listener change between calls. OK dismisses
     * the dialog and closes the screen, and the cancel button stays hidden.
     */
    public void showMessageDialog(final String message, String title) {
        if (messageDialog==null) {
            Logger.log("Dashboard on resume :::::::::::::::::::::::::::: 2 " + this.settings.loading);
            this.messageDialog=new Dialog(this, R.style.Theme_Transparent);
            this.messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.messageDialog.setCancelable(false);
            this.messageDialog.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;

            this.messageDialog.setContentView(R.layout.dialog_message);

            FrameLayout topFrame=(FrameLayout) messageDialog.findViewById(R.id.frmTopFrame);
            topFrame.setPadding(scaleWidth(20), scaleHeight(20), scaleWidth(20), scaleHeight(20));

            // With a 720-wide screen, the frame is 663 by 380 and the title holder's top margin is
            // 36. The separator is 400 by 4 with margins of 20 above and below.
            int width=scaleWidth(663);
            int height=(width*380)/663;
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) messageDialog.findViewById(R.id.frmMainFrame).getLayoutParams();
            layoutParams.width=width;
            layoutParams.height=height;

            FrameLayout.LayoutParams layoutParams2=( FrameLayout.LayoutParams) messageDialog.findViewById(R.id.llTitleMessageHolder).getLayoutParams();
            layoutParams2.topMargin=(36*height)/380;

            this.titleText=(TextView) this.messageDialog.findViewById(R.id.tvTitle);
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
            this.titleText.setTypeface(this.settings.boldFont);

            width=scaleWidth(400);
            height=(width*4)/400;
            LinearLayout.LayoutParams layoutParams1=(LinearLayout.LayoutParams) messageDialog.findViewById(R.id.ivSeperator).getLayoutParams();
            layoutParams1.width=width;
            layoutParams1.height=height;
            layoutParams1.topMargin=(height*20)/4;
            layoutParams1.bottomMargin=(height*20)/4;

            this.descriptionText=(TextView) messageDialog.findViewById(R.id.tvDesc);
            this.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
            this.descriptionText.setTypeface(this.settings.regularFont);

            this.okButton=(Button) messageDialog.findViewById(R.id.btnOk);
            this.okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
            this.okButton.setTypeface(this.settings.boldFont);

            this.cancelButton=(Button) messageDialog.findViewById(R.id.btnCancel);
            this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
            this.cancelButton.setTypeface(this.settings.boldFont);
            this.cancelButton.setVisibility(View.GONE);

            width=scaleWidth(160);
            // On a 720-wide screen, OK is 160 by 70 with a bottom margin of -10.
            height=(width*70)/160;
            layoutParams1=(LinearLayout.LayoutParams) messageDialog.findViewById(R.id.btnOk).getLayoutParams();
            layoutParams1.width=width;
            layoutParams1.height=height;
            layoutParams1.bottomMargin=(-10*height)/70;

            width=scaleWidth(70);
            // The cancel button gets the scaled width of 70 and keeps the OK button's height,
            // because height is not recomputed here.
            layoutParams=(FrameLayout.LayoutParams) messageDialog.findViewById(R.id.btnCancel).getLayoutParams();
            layoutParams.width=width;
            layoutParams.height=height;
        }
        // A dialog that is already showing is dismissed so it can be shown again below with the
        // new text.
        if (messageDialog!=null&&messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        this.descriptionText.setText(message);
        this.titleText.setText(title);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickSound.play();
                messageDialog.dismiss();
                finish();
                overridePendingTransition(0, android.R.anim.slide_out_right);
            }
        });

        Logger.log("Dashboard on resume :::::::::::::::::::::::::::: 3 " + this.settings.loading);
        if (messageDialog!=null&&!isFinishing()&&!messageDialog.isShowing()) {
            Logger.log("Dashboard on resume :::::::::::::::::::::::::::: 4 " + this.settings.loading);
            // The window is made non-focusable while it appears, so showing it does not reset the
            // system bars. The dialog's decor then copies the activity's system UI flags, and
            // after that the dialog becomes focusable again so OK can be used.
            this.messageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            this.messageDialog.show();
            this.messageDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            this.messageDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
    
    
    /**
     * Sends one game request for up to 49 of the given friends. On success, removeInvited removes
     * that batch from the list, and the method calls itself with what is left. For example, 120
     * friends are sent as 49, 49 and 22, and then the success dialog appears. Cancelling leaves
     * the list unchanged, and an error closes the screen.
     */
    public void sendInvites(final ArrayList<FriendModels.InvitableFriend> friends) {
        GameRequestDialog shareDialog=new GameRequestDialog(this);
        shareDialog.registerCallback(this.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException facebookException) {
                finish();
                facebookException.printStackTrace();
            }

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                if (result!= null) {
                    Logger.log("WWWWWWWWWWWWWW EmyDataRO NULL ");
                    // removeInvited shortens friends in place, so the size check below sees only
                    // the friends still to send.
                    adapter.removeInvited(friends);
                    if (friends.size()>0) {
                        sendInvites(friends);
                    } else {
                        showMessageDialog("You have invited all selected friends\nsuccessfully.", "Invite");
                    }
                }
            }
        });

        // At most 49 ids go into one request; the rest are sent after it succeeds.
        String allIds="";
        int count=0;
        for (int i=0; i<friends.size()&&i<49; i++) {
            count++;
            // The first id is added alone and each later id follows a comma. For example, ids 11
            // and 22 give "11,22".
            allIds=allIds.isEmpty()? allIds+friends.get(i).getId(): allIds+","+friends.get(i).getId();
        }
        Logger.log("All ids :: "+count+" "+allIds);
        shareDialog.show(new GameRequestContent.Builder()
                .setMessage("Invited you to play LUDO")
                .setTo(allIds).build());
    }
    
    /**
     * Without this forwarding, neither the login callback nor the game-request callback would ever
     * run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last click that was accepted; both buttons share this one-second debounce. For
     * example, after a click at 10.0 s, a click at 10.6 s is ignored and one at 11.2 s is
     * accepted.
     */
    private long lastClickTime=0;
    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime()-this.lastClickTime<1000) {
            return;
        }
        this.lastClickTime=SystemClock.elapsedRealtime();
        
        if (view==this.closeButton) {
            ClickSound.play();
            finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        } else if (view==this.inviteButton) {
            ClickSound.play();
            try {
                // Only friends visible under the current search are collected, so checked friends
                // hidden by the filter are not invited. With no selection nothing happens, and
                // with no adapter yet the exception is printed.
                ArrayList<FriendModels.InvitableFriend> finalList=this.adapter.getSelectedFriends();
                if (finalList.size()>0) {
                    sendInvites(finalList);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters. The loader and callbackManager must exist before checkFriendsPermission
     * or a login can use them. initViews must assign the fields that resizeViews reads.
     * checkFriendsPermission runs last because its results fill the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_invite);
        this.loader=new LoaderDialog(this);
        this.callbackManager=CallbackManager.Factory.create();
        enableImmersiveMode();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
        initMessageHandler();
        resizeViews();
        checkFriendsPermission();
    }

    @Override
    protected void onDestroy() {
        // The loader is dismissed and set to null, so later showLoader calls fall into its catch.
        super.onDestroy();
        try {
            if (this.loader!= null) {
                this.loader.dismiss();
                this.loader= null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds two lists of the same InvitableFriend objects. allFriends is the full list shared with
     * the activity, and visibleFriends is the filtered view the grid shows. Because the objects
     * are shared, a selection made under one search stays when the filter changes.
     */
    public class FriendsAdapter extends RecyclerView.Adapter {
        private ArrayList<FriendModels.InvitableFriend> allFriends;
        private ArrayList<FriendModels.InvitableFriend> visibleFriends=new ArrayList<>();

        public FriendsAdapter(ArrayList<FriendModels.InvitableFriend> friends) {
            // visibleFriends is a copy of the list, while allFriends keeps the caller's list
            // itself.
            this.visibleFriends.addAll(friends);
            this.allFriends=friends;
        }

        /**
         * Every item size comes from scaleWidth, so each part stays square. On a 1080-wide screen,
         * the avatar is 153, its frame 163, the spinner 120 and the checkbox 60.
         */
        private void resizeItemViews(View view) {
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) view.findViewById(R.id.ivAvatar).getLayoutParams();

            layoutParams.width=scaleWidth(102);
            layoutParams.height=scaleWidth(102);
            LinearLayout.LayoutParams layoutParams2=(LinearLayout.LayoutParams) view.findViewById(R.id.frmImageContainer).getLayoutParams();

            layoutParams2.width=scaleWidth(109);
            layoutParams2.height=scaleWidth(109);
            layoutParams=(FrameLayout.LayoutParams) view.findViewById(R.id.prgAvatar).getLayoutParams();

            layoutParams.width=scaleWidth(80);
            layoutParams.height=scaleWidth(80);
            layoutParams=(FrameLayout.LayoutParams) view.findViewById(R.id.chkInvite).getLayoutParams();

            layoutParams.width=scaleWidth(40);
            layoutParams.height=scaleWidth(40);
        }

        /**
         * The box is checked only when the visible list is not empty and every non-null visible
         * friend is selected. For example, with three visible friends and one unchecked, it is
         * unchecked.
         */
        private void updateSelectAllCheckBox() {
            boolean allSelected=true;
            for (int i=0; i<this.visibleFriends.size(); i++) {
                // Null entries are skipped instead of counting as unselected.
                if (this.visibleFriends.get(i)!=null&&!this.visibleFriends.get(i).isSelected()) {
                    allSelected=false;
                    break;
                }
            }
            if (this.visibleFriends.size()==0) {
                allSelected=false;
            }
            // The listener is removed while the box is set. Otherwise unchecking it here would
            // call selectAll(false) and clear every visible friend's selection.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(allSelected);
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    adapter.selectAll(isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.visibleFriends.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFriend((FriendViewHolder) holder, position);
        }
        
        public class FriendViewHolder extends RecyclerView.ViewHolder {
            public ImageView    avatarImage;
            public ProgressBar  avatarProgress;
            public CheckBox inviteCheckBox;
            public TextView nameText;
            public LinearLayout topFrame;

            /**
             * Fonts, padding and sizes are applied once per inflated item view, and recycled views
             * keep them.
             */
            public FriendViewHolder(View view) {
                super(view);

                this.nameText=(TextView) view.findViewById(R.id.tvUserName);
                this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                this.nameText.setTypeface(settings.regularFont);
                this.avatarImage=(ImageView) view.findViewById(R.id.ivAvatar);
                this.avatarProgress=(ProgressBar) view.findViewById(R.id.prgAvatar);
                this.inviteCheckBox=(CheckBox) view.findViewById(R.id.chkInvite);
                this.topFrame=(LinearLayout) view.findViewById(R.id.frmTopFrame);
                this.topFrame.setPadding(scaleWidth(20), scaleHeight(10), scaleWidth(20), scaleHeight(10));

                resizeItemViews(view);
            }
        }

        public FriendViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_game_item, parent, false));
        }

        /**
         * position indexes visibleFriends, the filtered list. Picture URLs that contain "http" are
         * used unchanged; a null URL stays null, and the loader shows the empty-URI placeholder
         * for it.
         */
        public void bindFriend(final FriendViewHolder viewHolder, int position) {
            final FriendModels.InvitableFriend invitableFriend = this.visibleFriends.get(position);
            final String avatarUrl = invitableFriend.getPictureUrl();
            // Relative picture paths are prefixed with the configured base.
            String pictureUrl = (avatarUrl==null||avatarUrl.contains("http"))? avatarUrl: settings.imageBaseUrl+avatarUrl;

            viewHolder.nameText.setText(invitableFriend.getName());

            // The spinner shows from the start of a load and hides on complete, fail or cancel.
            ImageLoader.getInstance().displayImage(pictureUrl, viewHolder.avatarImage, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.avatarProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                    viewHolder.avatarProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    viewHolder.avatarProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    viewHolder.avatarProgress.setVisibility(View.GONE);
                }
            });

            // The old listener is removed before setChecked. A recycled holder still has the
            // previous friend's listener, which would otherwise write this friend's state into
            // that friend and play the click sound.
            viewHolder.inviteCheckBox.setOnCheckedChangeListener(null);
            viewHolder.inviteCheckBox.setChecked(invitableFriend.isSelected());
            viewHolder.inviteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ClickSound.play();
                    // A user toggle updates the model first, so rebinding and getSelectedFriends
                    // see the same state, and then recomputes the select-all box.
                    invitableFriend.setSelected(isChecked);
                    updateSelectAllCheckBox();
                }
            });
        }
        

        /**
         * The filter is built off the UI thread from a copy of allFriends as a case-insensitive
         * substring match. An empty query shows everyone. Back on the UI thread it is swapped in,
         * unless the search text has changed since, without friends removed meanwhile; the adapter
         * is notified and the controls are toggled.
         */
        public void filterFriends(final String query) {
            // The copy is taken on the UI thread, so the background loop never iterates allFriends
            // while removeInvited changes it.
            final ArrayList<FriendModels.InvitableFriend> source=new ArrayList<>(allFriends);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<FriendModels.InvitableFriend> result=new ArrayList<>();
                    if (TextUtils.isEmpty(query)) {
                        result.addAll(source);
                    } else {
                        for (FriendModels.InvitableFriend next : source) {
                            // Matching ignores case. For example, the query "an" matches both
                            // "Anna" and "Dan".
                            if (next.getName().toLowerCase().contains(query.toLowerCase())) {
                                result.add(next);
                            }
                        }
                    }
                    Activity_Game_Invite.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, if typing "a" and then "ab" makes the "a" result arrive
                            // after the field shows "ab", that result is dropped here.
                            if (!query.equals(searchField.getText().toString())) {
                                return;
                            }
                            // Drops friends that removeInvited took out of allFriends after the
                            // copy was made.
                            result.retainAll(allFriends);
                            visibleFriends=result;
                            notifyDataSetChanged();
                            updateSelectAllCheckBox();
                            if (visibleFriends.size()>0) {
                                noMessageText.setVisibility(View.GONE);
                                inviteButton.setVisibility(View.VISIBLE);
                                selectAllCheckBox.setVisibility(View.VISIBLE);
                                selectAllLabel.setVisibility(View.VISIBLE);
                                return;
                            }
                            noMessageText.setVisibility(View.VISIBLE);
                            inviteButton.setVisibility(View.GONE);
                            selectAllCheckBox.setVisibility(View.GONE);
                            selectAllLabel.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
        }
        public void removeInvited(ArrayList<FriendModels.InvitableFriend> friendsList) {
            Logger.log("invitableFirendslist ::::::::::::: "+visibleFriends.size()+" "+visibleFriends.toString());

            int len=0;
            // Up to 49 entries, the batch sendInvites just sent, are taken from the front of
            // friendsList. They are dropped from both adapter lists and then from friendsList, so
            // what is left is the next batch for sendInvites.
            for (int i=0; i<friendsList.size()&&i<49; i++) {
                // List.remove(Object) removes the first element equal to each batch entry.
                allFriends.remove(friendsList.get(i));
                visibleFriends.remove(friendsList.get(i));
                len++;
            }
            // Indices are removed from the highest down, so the lower ones keep their place. For
            // example, len 3 removes index 2, then 1, then 0.
            for (int ii=len-1; ii>=0; ii--) {
                friendsList.remove(ii);
            }
            notifyDataSetChanged();
            if (visibleFriends.size()>0) {
                inviteButton.setVisibility(View.VISIBLE);
                selectAllCheckBox.setVisibility(View.VISIBLE);
                selectAllLabel.setVisibility(View.VISIBLE);
                return;
            }
            inviteButton.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
            selectAllLabel.setVisibility(View.GONE);
        }

        /**
         * Only visible friends change. For example, unchecking select-all while searching "an"
         * clears only the matching friends, and hidden friends keep their flags.
         */
        public void selectAll(boolean selected) {
            for (int i=0; i<this.visibleFriends.size(); i++) {
                this.visibleFriends.get(i).setSelected(selected);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns a new list in grid order that holds the same objects, so sendInvites and
         * removeInvited act on the adapter's own entries.
         */
        public ArrayList<FriendModels.InvitableFriend> getSelectedFriends() {
            ArrayList<FriendModels.InvitableFriend> selected=new ArrayList<>();
            for (int i=0; i<this.visibleFriends.size(); i++) {
                if (this.visibleFriends.get(i).isSelected()) {
                    selected.add(this.visibleFriends.get(i));
                }
            }
            return selected;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the connection's current activity and context point at it
        // again.
        this.settings.connection.currentActivity=this;
        this.settings.connection.currentContext =this;
        // This screen becomes the connection's current activity and context and receives
        // ConnectionManager messages while resumed.
        ConnectionManager.setHandler(this.messageHandler);
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.sdkVersion>=19&&hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
