/*
 * Shows the player's buddy list and blocked list in one RecyclerView, switched by a two-button
 * radio tab, with a search field that filters whichever list was loaded last. The first buddy list
 * comes as a JSON string in the launching intent's "data" extra. Later results arrive as Messages
 * on messageHandler, which onResume gives to ConnectionManager; each message code rebuilds a list
 * or opens chat, profile or a table-join dialog. Row buttons pass params to Analytics.send and may
 * edit the adapters locally through updateList. Sizes come from 720x1280 design units via
 * scaleWidth and scaleHeight, and on API 19+ the window is kept in immersive full-screen mode.
 */
package com.braverel.ludopro2018game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.UserAccount;

import app.model.ContactDetails;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppConfig;
import utils.Analytics;
import utils.ClickSound;
import utils.ConnectionManager;
import utils.ListDivider;
import utils.LoaderDialog;
import utils.Logger;
import utils.PreferenceManager;

public class Activity_BuddiesHub extends Activity implements OnClickListener
{
	private Button closeButton;
	private EditText searchField;
	/**
	 * The watcher currently attached to searchField. Each list load removes it before adding its
	 * own, so typing drives only the adapter loaded last. It is null until the first load.
	 */
	private TextWatcher searchWatcher;
	private RecyclerView recyclerView;
	/**
	 * Replaced by a new adapter on every buddy load; the search watcher and the confirm dialog's
	 * Yes handler read this field at the moment they run.
	 */
	private BuddiesAdapter buddiesAdapter;
	private BlockedAdapter blockedAdapter;
	private Handler messageHandler;
	private LoaderDialog loaderHelper;
	/**
	 * The same list object becomes BuddiesAdapter.allBuddies, so removals made by updateList also
	 * shrink this field.
	 */
	ArrayList<UserAccount> buddies 			= new ArrayList<UserAccount>();
	private AppConfig uiConfig 				= AppConfig.getInstance();
	private RadioGroup tabGroup;
	private TextView noDataText;
	/**
	 * Created with the activity, so it posts to the main thread; used only to delay
	 * hideSystemUiRunnable.
	 */
	private Handler delayHandler 			= new Handler();
	/**
	 * Set only by enableImmersiveMode and read by onWindowFocusChanged; it stays 0 until onCreate
	 * has run.
	 */
	private int sdkVersion;
	/**
	 * Re-applies the same immersive flags as enableImmersiveMode; posted 500 ms after the soft
	 * keyboard is seen to close.
	 */
	private Runnable hideSystemUiRunnable = new Runnable() {
		@Override
		public void run() 
		{
			getWindow().getDecorView().setSystemUiVisibility
			(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	};
	
	/**
	 * Shared by reference with BlockedAdapter.allUsers, the same way buddies is shared with
	 * BuddiesAdapter.
	 */
	ArrayList<ContactDetails> blockedUsers 	= new ArrayList<ContactDetails>();
	
	/**
	 * The profile placeholder is shown while a picture loads, when the address is empty, and when
	 * loading fails; loaded pictures fade in over 1000 ms and are cached in memory.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.displayer(new FadeInBitmapDisplayer(1000))
	.showImageOnLoading(R.drawable.photo_profile)
	.showImageForEmptyUri(R.drawable.photo_profile).showImageOnFail(R.drawable.photo_profile)
	.cacheInMemory(true).build();
	
	/**
	 * Built on the first showBuddyActionDialog call and reused afterwards; only its texts and
	 * listeners change per call.
	 */
	private Dialog confirmDialog;
	private Button confirmOkButton, confirmCancelButton, confirmNoButton;
	private TextView confirmDescText, confirmTitleText;
	
	private Dialog infoDialog;
	private Button infoOkButton, infoCancelButton;
	private TextView infoDescText, infoTitleText;
	/**
	 * Time from SystemClock.elapsedRealtime of the last accepted click. The close button and the
	 * row play, block, message, delete and unblock buttons share it, so one tap on any of them
	 * blocks the others for 1000 ms.
	 */
	private long lastClickTime = 0;
	
	/**
	 * Set by a row's message button just before its request, then read by the 1090 handler branch
	 * to fill the chat intent; if no message button was tapped they are still null.
	 */
	String selectedUid;
	String selectedUserName;
	String selectedPicUrl;
	
	/**
	 * Builds the Handler that turns incoming message codes into UI actions. It is created in
	 * onCreate on the main thread, so the callback runs on that thread's looper.
	 */
	private void setupMessageHandler()
	{
		messageHandler = new Handler(new Handler.Callback() 
		{
			public boolean handleMessage(Message msg)
			{
				// Code 70 carries JSON with a "message" string that is shown in the loader; a JSON
				// error is printed and the loader is not shown.
				if (msg.what == 70)
				{
					try 
					{
						// Each branch reads msg.obj through toString, so these codes expect a
						// non-null payload.
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						String loaderMessage = jsonObj.getString("message");
						showLoader(loaderMessage);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == 71)
				{
					// Code 71 only hides the loader that showLoader opened.
					setLoaderState(0);
				}

				else if (msg.what == 1094){
					// Code 1094 hides the loader and rebuilds the buddy tab from the payload,
					// replacing the adapter and the search watcher.
					setLoaderState(0);
					populateBuddies(msg.obj.toString());
				}
				else if (msg.what == 1592){
					// Code 1592 does the same for the blocked tab, using the other JSON shape that
					// populateBlockedUsers expects.
					setLoaderState(0);
					populateBlockedUsers(msg.obj.toString());
				}
				else if (msg.what == 1090){
					// Code 1090 opens the chat screen with the payload's "data" array as a string
					// extra, plus the name, picture and uid saved by the last message-button tap;
					// isFromTable is false.
					try {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						JSONArray chatData = jsonObj.getJSONArray("data");
						Intent intent =new Intent(Activity_BuddiesHub.this, Activity_Chat.class);
						intent.putExtra("isFromTable", false);
						intent.putExtra("un", selectedUserName);
						intent.putExtra("pp", selectedPicUrl);
						intent.putExtra("data", chatData.toString());
						intent.putExtra("uid", selectedUid);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == 1073){
					// Code 1073 opens the table dialog only when the payload's "flag" is true,
					// passing the whole payload text, which showInfoDialog parses again; this
					// branch leaves the loader as it is.
					try {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());
						if (jsonObj.getBoolean("flag")) {
							showInfoDialog("Table Info", msg.obj.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if (msg.what == 1004){
					// Code 1004 hides the loader and opens the profile screen with the raw payload
					// as its "data" extra.
					setLoaderState(0);
					Intent startIntent = new Intent(Activity_BuddiesHub.this, Activity_Profile.class);
					startIntent.putExtra("data", msg.obj.toString());
					startActivity(startIntent);
					overridePendingTransition(android.R.anim.slide_in_left, 0);
				}
				// Returning false leaves the message unconsumed, so Handler.handleMessage also
				// runs; for this plain Handler that default does nothing.
				return false;
			}
		});
	}
	
	/**
	 * Shows the loader with the given text from any thread by going through runOnUiThread. A null
	 * msg is shown as the text "null" because of the string concatenation.
	 */
	private void showLoader(final String msg)
	{
		try
		{
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Logger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: "+msg);
					loaderHelper.show(""+msg);
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps a value from a 1280-unit design height to the device using uiConfig.screenHeight. For
	 * example, with screenHeight 1920, scaleHeight(30) = 45. Integer division rounds down.
	 */
	private int scaleHeight(int value)
	{
		return ((uiConfig.screenHeight * value)/1280);
	}

	/**
	 * Maps a value from a 720-unit design width to the device using uiConfig.screenWidth. For example,
	 * with screenWidth 1080, scaleWidth(48) = 72 px, used for the title text size.
	 */
	private int scaleWidth(int value)
	{
		return ((uiConfig.screenWidth * value)/720);
	}
	
	/**
	 * Stores the SDK level, and on API 19+ hides the status and navigation bars with sticky
	 * immersive flags. It also installs a listener that puts the flags back whenever the
	 * full-screen bit is found cleared. Below API 19 nothing is changed.
	 */
	private void enableImmersiveMode()
	{
		sdkVersion = android.os.Build.VERSION.SDK_INT;

		if (sdkVersion >= 19)
	    {
	    	getWindow().getDecorView().setSystemUiVisibility
	    	(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	    	| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	    	| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	    	| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	    	| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	    	| View.SYSTEM_UI_FLAG_FULLSCREEN);
	    	
	    	final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					// Only a change that clears SYSTEM_UI_FLAG_FULLSCREEN, such as the bars being
					// revealed, triggers re-hiding; other visibility changes are ignored.
					if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
					{
						decorView.setSystemUiVisibility
				    	(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				    	| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				    	| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				    	| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				    	| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				    	| View.SYSTEM_UI_FLAG_FULLSCREEN);
					}
				}
			});
	    }
	}
	
	/**
	 * Finds the views, sets text sizes and fonts from scaled design units, and installs the tab
	 * listener and a keyboard detector. applyLayoutSizes and populateBuddies use the fields set
	 * here, so onCreate must call this first.
	 */
	private void initViews()
	{
		closeButton = (Button)findViewById(R.id.btnClose);
		closeButton.setOnClickListener(this);
		
		TextView invitePlayersTxt = (TextView)findViewById(R.id.tvTitleInvite);
		invitePlayersTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(48));
		invitePlayersTxt.setTypeface(uiConfig.boldFont);
		
		noDataText = (TextView)findViewById(R.id.tvNoData);
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		noDataText.setTypeface(uiConfig.boldFont);

		searchField = (EditText)findViewById(R.id.etSearch);
		searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
		searchField.setTypeface(uiConfig.regularFont);
		// The left padding, 60 design units (90 px on a 1080-wide screen), keeps typed text clear
		// of whatever the field's background draws at its left edge.
		searchField.setPadding(scaleWidth(60), 0, 0, 0);
		
		recyclerView 	= (RecyclerView) findViewById(R.id.recycler_view);
		
		final RadioButton buddiesRadio = (RadioButton) findViewById(R.id.radioBuddies);
		buddiesRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		buddiesRadio.setTypeface(uiConfig.boldFont);
		
		final RadioButton blockRadio = (RadioButton) findViewById(R.id.radioBlock);
		blockRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
		blockRadio.setTypeface(uiConfig.boldFont);
		
		tabGroup = (RadioGroup)findViewById(R.id.radioGroup);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				// Clearing the text fires the current watcher with an empty query, so the list
				// that is being left is reset to show everyone before the tab switch.
				searchField.setText("");
				// The loader stays up until the handler gets a code that calls setLoaderState,
				// such as 1094 or 1592.
				showLoader(getResources().getString(R.string.please_wait));
				if (checkedId==R.id.radioBlock) 
				{
					// The selected tab's text turns dark_yellow and the other turns white; each
					// tab passes empty params and its own event name to Analytics.send.
					buddiesRadio.setTextColor(getResources().getColor(R.color.white));
					blockRadio.setTextColor(getResources().getColor(R.color.dark_yellow));
					JSONObject params = new JSONObject();
					Analytics.send(params, "BUL");
				}
				else if(checkedId==R.id.radioBuddies)
				{
					buddiesRadio.setTextColor(getResources().getColor(R.color.dark_yellow));
					blockRadio.setTextColor(getResources().getColor(R.color.white));
					JSONObject params = new JSONObject();
					Analytics.send(params, "RF");
				}
			}
		});
		
		// The first child of android.R.id.content is the root of activity_buddieshub, whose height
		// is compared with the visible frame to detect the keyboard.
		final View activityRootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
			// 100 dp, plus 48 dp on Lollipop and later. With density 2.0 on Lollipop this is 148
			// dp, so 296 px.
			private final int threshold = 100 + (Build.VERSION.SDK_INT >= 
						Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
			private final Rect visibleFrame = new Rect();
			// Starts false, so the first layout that measures the keyboard as open counts as a
			// change.
			private boolean lastKeyboardOpen;

			@Override
			public void onGlobalLayout() 
			{
				boolean keyboardOpen;

				// calculate threshold
				int thresholdPx = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, threshold, activityRootView
						.getResources().getDisplayMetrics());

				// keyboard open if the visible frame is much shorter than the root view
				activityRootView.getWindowVisibleDisplayFrame(visibleFrame);
				// Example with a 296 px threshold: root height 1920 and visible frame 0..1000 give
				// 920, which is at least 296, so the keyboard is open; a visible frame of 0..1800
				// gives 120, so it is closed.
				keyboardOpen = (activityRootView.getRootView().getHeight()
						- (visibleFrame.bottom - visibleFrame.top) >= thresholdPx);

				// Only a change in keyboard state is acted on; the many layout passes that keep
				// the same state are logged and skipped.
				if (keyboardOpen == lastKeyboardOpen) {
					Log.d("Keyboard state", "Ignoring global layout change...");
				} else {
					lastKeyboardOpen = keyboardOpen;
					// An open-to-closed change re-hides the system bars after 500 ms; a
					// closed-to-open change is only recorded.
					if(!keyboardOpen)
						delayHandler.postDelayed(hideSystemUiRunnable, 500);
				}
			}
		});
	}
	
	/**
	 * Sets fixed pixel sizes from 720-unit design widths, deriving each height from its width by
	 * the design aspect ratio. On a 1080-wide screen the title is 1080x139, the search field
	 * 630x75, the close button 105x105, and each tab 300x75 with a 30 px gap. It edits the
	 * existing layout params in place, and it runs from onCreate before the first layout pass.
	 */
	private void applyLayoutSizes()
	{
		int titleWidth 			= scaleWidth(720);
		int titleHeight 		= (titleWidth * 93)/720;
		LinearLayout.LayoutParams invitePlayersTxtParams = (LinearLayout.LayoutParams)findViewById(R.id.tvTitleInvite).getLayoutParams();
		invitePlayersTxtParams.width 	= titleWidth;
		invitePlayersTxtParams.height 	= titleHeight;	

		LinearLayout.LayoutParams viewContainerParams = (LinearLayout.LayoutParams)findViewById(R.id.llViewContainer).getLayoutParams();
		viewContainerParams.topMargin 	= scaleHeight(30);
		
		int fieldWidth 						= scaleWidth(420);
		int fieldHeight 					= (fieldWidth * 50)/420;
		LinearLayout.LayoutParams etSerachParams = (LinearLayout.LayoutParams)searchField.getLayoutParams();
		etSerachParams.width 	= fieldWidth;
		etSerachParams.height 	= fieldHeight;
		
		LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams)recyclerView.getLayoutParams();
		viewParams.topMargin 					= scaleHeight(30);
		
		FrameLayout.LayoutParams btnCloseparams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
		int size = scaleWidth(70);
		btnCloseparams.width 					= size;
		btnCloseparams.height 					= size;
		btnCloseparams.leftMargin 				= scaleWidth(10);
		btnCloseparams.topMargin 				= scaleHeight(10);
		
		
		int buttonWidth 				= scaleWidth(200);
		int buttonHeight 				= (buttonWidth * 50)/200;
		RadioGroup.LayoutParams btnNewparams = (RadioGroup.LayoutParams) findViewById(R.id.radioBuddies).getLayoutParams();
		btnNewparams.width 						= buttonWidth;
		btnNewparams.height 					= buttonHeight;
		
		RadioGroup.LayoutParams btnJoinParams = (RadioGroup.LayoutParams) findViewById(R.id.radioBlock).getLayoutParams();
		btnJoinParams.width 					= buttonWidth;
		btnJoinParams.height 					= buttonHeight;
		btnJoinParams.leftMargin 				= (buttonWidth * 20)/200;

	}
	
	/**
	 * Forwards to LoaderDialog.setState; the handler always passes 0. After onDestroy sets
	 * loaderHelper to null, a late call throws inside the try and is only printed.
	 */
	public void setLoaderState(int visibility)
	{
		try {
			loaderHelper.setState(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses {"data":{"ff":[...]}}, where each item needs _id, un, tbid, pp and flags._io, into
	 * UserAccount objects. It then installs a fresh BuddiesAdapter over the shared buddies list
	 * and points the search field at it. A missing key or wrong type throws JSONException, which
	 * ends the load at that item. Entries added before it stay in buddies, and the recycler keeps
	 * its previous adapter.
	 */
	private void populateBuddies(String buddiesList)
	{

		try {
			JSONObject jsonData = new JSONObject(buddiesList );
			JSONArray dataArr = jsonData.getJSONObject("data").getJSONArray("ff");
			// Clearing the shared list also empties the allBuddies of the adapter being replaced,
			// since both point to the same object.
			buddies.clear();
			for (int i = 0; i <dataArr.length(); i++) 
			{
				UserAccount user 	= new UserAccount();
				user.setUid(dataArr.getJSONObject(i).getString("_id"));
				user.setUserName(dataArr.getJSONObject(i).getString("un"));
				user.setTableId(dataArr.getJSONObject(i).getString("tbid"));
				user.setPictureUrl(dataArr.getJSONObject(i).getString("pp"));
				// Only a flags._io value of exactly 1 marks the buddy online; any other number
				// means offline.
				user.setOnline(dataArr.getJSONObject(i).getJSONObject("flags").getInt("_io") == 1);
				buddies.add(user);
			}
			
			buddiesAdapter = new BuddiesAdapter(buddies);
			// A new layout manager and animator are set on every load. populateBlockedUsers sets
			// only an adapter, so it relies on the manager and divider installed here.
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			// The decoration count guard adds the divider once; without it every reload would
			// stack one more divider under each row.
			if (recyclerView.getItemDecorationCount() == 0) {
				recyclerView.addItemDecoration(new ListDivider(this));
			}
			recyclerView.setAdapter(buddiesAdapter);
			
			// The empty-state text reflects the whole freshly loaded list, because no filter is
			// applied yet.
			if (buddies.size()>0) {
				noDataText.setVisibility(View.GONE);
			}
			else
			{
				noDataText.setText("You have no Buddy..");
				noDataText.setVisibility(View.VISIBLE);
			}
			
			// Typing filters through the buddies adapter current at the time of each keystroke. The
			// watcher replaces the one the previous load added.
			searchField.removeTextChangedListener(searchWatcher);
			searchField.addTextChangedListener(searchWatcher = new TextWatcher() 
			{
				public void onTextChanged(CharSequence text, int start, int before, int count) 
				{
					buddiesAdapter.filter(text.toString());
				}
				public void afterTextChanged(Editable text) {}
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
			});
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows filteredBuddies, the rows currently matching the search. allBuddies is the activity's
	 * buddies list itself, and row positions always index filteredBuddies.
	 */
	public class BuddiesAdapter extends RecyclerView.Adapter<BuddiesAdapter.BuddyViewHolder> 
	{
		
		private ArrayList<UserAccount> allBuddies;
		private ArrayList<UserAccount> filteredBuddies = new ArrayList<UserAccount>();
		
		public BuddiesAdapter(ArrayList<UserAccount> buddiesList)
		{
			allBuddies 		= buddiesList;
			// The filtered list starts as a separate copy holding everyone, so removing from one
			// list leaves the other list object unchanged.
			filteredBuddies.addAll(buddiesList);
		}
		
		@Override
		public void onBindViewHolder(BuddyViewHolder holder, int position) 
		{
			final BuddyViewHolder h 	= holder;
			final UserAccount user 		= filteredBuddies.get(position);
			
			h.nameText.setText(user.getUserName());
			if (user.isOnline()) {
				h.onlineDot.setBackgroundResource(R.drawable.dot_online);
			}
			else
			{
				h.onlineDot.setBackgroundResource(R.drawable.dot_offline);
			}
			
			String profilePicUrl = user.getPictureUrl();
			
			// Picture values without "http" are relative. They get uiConfig.imageBaseUrl put in front
			// to make a full address. A null value is passed on unchanged.
			if (profilePicUrl != null && !profilePicUrl.contains("http")) {
				profilePicUrl = uiConfig.imageBaseUrl + profilePicUrl;
			}
			
			// The spinner is shown when loading starts and hidden on completion, failure or
			// cancel; the picture itself falls back to imageOptions' placeholder.
			ImageLoader.getInstance().displayImage(profilePicUrl, h.profileImage, imageOptions, new ImageLoadingListener(){
				
				public void onLoadingCancelled(String imageUri, View view) 
				{
					h.imageProgress.setVisibility(View.GONE);
				}
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
					h.imageProgress.setVisibility(View.GONE);
				}
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
					h.imageProgress.setVisibility(View.GONE);
				}
				public void onLoadingStarted(String imageUri, View view) 
				{
					h.imageProgress.setVisibility(View.VISIBLE);
				}
			});
			// The picture tap is not throttled by lastClickTime. It shows the loader and sends the
			// buddy uid under "MP"; the handler's 1004 branch opens a profile and clears the
			// loader.
			holder.profileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject params = new JSONObject();
					try {
						params.put("uid", user.getUid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					showLoader(getResources().getString(R.string.please_wait));
					Analytics.send(params, "MP");
				}
			});
			// A non-empty table id enables play. An empty one shows the
			// disabled image and turns the button off. In both cases the button is shown.
			if (user.getTableId().length()>0) {
				
				holder.playButton.setVisibility(View.VISIBLE);
				holder.playButton.setBackgroundResource(R.drawable.buddies_play);
				holder.playButton.setEnabled(true);
				
				holder.playButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						// Clicks less than 1000 ms after the last accepted one are dropped. For
						// example, with lastClickTime 50000 a tap at 50600 does nothing, while a
						// tap at 51000 passes and becomes the new lastClickTime.
						long elapsedRealtime = SystemClock.elapsedRealtime();
						if ((elapsedRealtime - lastClickTime) >= 1000) {
							lastClickTime = SystemClock.elapsedRealtime();
							ClickSound.play();
							
							JSONObject params = new JSONObject();
							try {
								params.put("uid", user.getUid());
								Analytics.send(params, "GTP");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
			else
			{
				// A listener set by an earlier bind of this recycled holder stays attached, but a
				// disabled button does not deliver clicks.
				holder.playButton.setVisibility(View.VISIBLE);
				holder.playButton.setBackgroundResource(R.drawable.buddeis_play_desabled);
				holder.playButton.setEnabled(false);
			}
			
			holder.blockButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					long elapsedRealtime = SystemClock.elapsedRealtime();
					if ((elapsedRealtime - lastClickTime) >= 1000) {
						lastClickTime = SystemClock.elapsedRealtime();
						ClickSound.play();
						// Action 1 asks to block. The position is read when the button is clicked,
						// so it matches the row's place after any earlier removals.
						showBuddyActionDialog(user, 1, holder.getAdapterPosition() );
					}
				}
			});
			
			holder.messageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					long elapsedRealtime = SystemClock.elapsedRealtime();
					if ((elapsedRealtime - lastClickTime) >= 1000) {
						lastClickTime = SystemClock.elapsedRealtime();
						ClickSound.play();
						
						JSONObject params = new JSONObject();
						try {
							params.put("fu", user.getUid());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// These three fields are what the 1090 branch puts into the chat intent,
						// so they must be set here before that message is handled.
						selectedUid = user.getUid();
						selectedUserName = user.getUserName();
						selectedPicUrl = user.getPictureUrl();
						Analytics.send(params, "GCTH");
					}
				}
			});
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					long elapsedRealtime = SystemClock.elapsedRealtime();
					if ((elapsedRealtime - lastClickTime) >= 1000) {
						lastClickTime = SystemClock.elapsedRealtime();
						ClickSound.play();
						// Action 2 asks to remove the buddy; it is confirmed through the same
						// dialog as blocking.
						showBuddyActionDialog(user, 2, holder.getAdapterPosition()  );
					}
				}
			});
		}
		
		/**
		 * With isShowAll false, it removes the visible row at index from both lists and animates
		 * that single removal. With true, it removes every visible row from allBuddies and clears
		 * the view. The empty message follows the visible rows only, so a filtered view with no
		 * matches also shows it.
		 */
		public void updateList(int index, boolean isShowAll)
		{
			if (!isShowAll) {
				// List.remove(Object) drops the first element that equals the shown UserAccount,
				// matched by its equals method. This must run before filteredBuddies.remove(index)
				// shifts the positions.
				allBuddies.remove(filteredBuddies.get(index));
				filteredBuddies.remove(index);
				notifyItemRemoved(index);
				// Rows from index onward are rebound so their holders reflect their new positions
				// after the shift.
				notifyItemRangeChanged(index, filteredBuddies.size());
			}
			else
			{
				int len = filteredBuddies.size();
				Logger.log("invitableFirendslist ::::::::::::: "+filteredBuddies.size()+" "+filteredBuddies.toString());
				for (int i = 0; i < filteredBuddies.size(); i++) 
				{
					// filteredBuddies is not changed inside this loop, so every shown element is
					// looked up and removed from allBuddies in turn.
					allBuddies.remove(filteredBuddies.get(i));
				}
				filteredBuddies.clear();
				notifyItemRangeRemoved(0,len);
			}
			if (filteredBuddies.size()>0) {
				noDataText.setVisibility(View.GONE);
			}
			else
			{
				noDataText.setText("You have no Buddy..");
				noDataText.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public int getItemCount() {
			return filteredBuddies.size();
		}
		
		@Override
		public BuddyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}
		
		public class BuddyViewHolder extends RecyclerView.ViewHolder 
		{
			public TextView nameText;
			public Button deleteButton,messageButton,playButton,blockButton;
			public ImageView profileImage, onlineDot;
			public ProgressBar imageProgress;
			public RelativeLayout parentLayout;

			/**
			 * Looks up every row view once per inflated row and applies the scaled sizes, so
			 * binding only fills in data.
			 */
			public BuddyViewHolder(View view) {
				super(view);
				
				nameText = (TextView) view.findViewById(R.id.tvUserName);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
				nameText.setTypeface(uiConfig.regularFont);
				
				deleteButton 	= (Button) view.findViewById(R.id.btnDelete);
				messageButton 	= (Button) view.findViewById(R.id.btnMessage);
				playButton 		= (Button) view.findViewById(R.id.btnPlay);
				blockButton 	= (Button) view.findViewById(R.id.btnBlock);
				profileImage 	= (ImageView) view.findViewById(R.id.ivUserProfile);
				onlineDot 		= (ImageView) view.findViewById(R.id.ivOnline);
				imageProgress	= (ProgressBar) view.findViewById(R.id.prgImageProgress);
				
				parentLayout = (RelativeLayout)view.findViewById(R.id.parentLayout);
				parentLayout.setPadding(scaleWidth(40), scaleHeight(16), scaleWidth(40), scaleHeight(16));
				applyItemLayout(view);
			}
		}
		
		/**
		 * Sizes the row parts from 720-unit widths. On a 1080-wide screen the dot is 24 px, the
		 * picture 105 px, the spinner 30 px and the name indent 30 px. Each action button is 75x67
		 * (75*45/50 rounds down), and play, message and block get a 15 px right margin.
		 */
		private void applyItemLayout(View rowView)
		{
			
			int dotSize 								= scaleWidth(16);
			RelativeLayout.LayoutParams ivOnlineParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.ivOnline).getLayoutParams();
			ivOnlineParams.width 	= dotSize;
			ivOnlineParams.height 	= dotSize;
			
			RelativeLayout.LayoutParams frmUserImageParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.frmUserImageContainer).getLayoutParams();
			frmUserImageParams.leftMargin 				= scaleWidth(10);
			
			FrameLayout.LayoutParams ivUserProfileParams = (FrameLayout.LayoutParams)rowView.findViewById(R.id.ivUserProfile).getLayoutParams();
			int size 								= scaleWidth(70);
			ivUserProfileParams.width 	= size;
			ivUserProfileParams.height 	= size;
			
			FrameLayout.LayoutParams prgImageProgressParams = (FrameLayout.LayoutParams)rowView.findViewById(R.id.prgImageProgress).getLayoutParams();
			int progressWidthHeight 								= scaleWidth(20);
			prgImageProgressParams.width 	= progressWidthHeight;
			prgImageProgressParams.height 	= progressWidthHeight;
			
			RelativeLayout.LayoutParams tvUserNameParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.tvUserName).getLayoutParams();
			tvUserNameParams.leftMargin 					= scaleWidth(20);
			
			int btnSize 								= scaleWidth(50);
			RelativeLayout.LayoutParams btnDeleteParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.btnDelete).getLayoutParams();
			btnDeleteParams.width 	= btnSize;
			btnDeleteParams.height 	= (btnSize * 45)/50;
			
			RelativeLayout.LayoutParams btnPlayParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.btnPlay).getLayoutParams();
			btnPlayParams.width 	= btnSize;
			btnPlayParams.height 	= (btnSize * 45)/50;
			btnPlayParams.rightMargin 				= (btnSize * 10)/50;
			
			
			RelativeLayout.LayoutParams btnMessageParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.btnMessage).getLayoutParams();
			btnMessageParams.width 	= btnSize;
			btnMessageParams.height 	= (btnSize * 45)/50;
			btnMessageParams.rightMargin 				= (btnSize * 10)/50;
			
			RelativeLayout.LayoutParams btnBlockParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.btnBlock).getLayoutParams();
			btnBlockParams.width 	= btnSize;
			btnBlockParams.height 	= (btnSize * 45)/50;
			btnBlockParams.rightMargin 				= (btnSize * 10)/50;
		}
		
		public BuddyViewHolder inflateViewHolder(ViewGroup parent, int viewType)
		{
			// Passing parent supplies layout params, and attachToRoot is false because
			// RecyclerView attaches the row itself.
			View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buddeis_item, parent, false);
			return new BuddyViewHolder(rowView);
		}
		
		/**
		 * Builds a new filtered list on a new thread, from a copy of everyone, with a
		 * case-insensitive substring match on the stored name. Empty text restores everyone. The
		 * UI thread swaps it in and refreshes, unless the search text has changed since; players
		 * removed meanwhile are left out.
		 */
		public void filter(final String query)
		{
			// The copy is taken on the UI thread before the worker starts, so the worker never
			// reads allBuddies while updateList changes it.
			final ArrayList<UserAccount> source = new ArrayList<UserAccount>(allBuddies);
			new Thread(new Runnable(){
				public void run() 
				{
					final ArrayList<UserAccount> result = new ArrayList<UserAccount>();
					if (TextUtils.isEmpty(query)) 
					{
						result.addAll(source);
					} 
					else 
					{
						for (UserAccount buddy : source) 
						{
							// Both sides are lowercased with the default locale. For example, the
							// query "Ra" matches the names "Rahul" and "Barak".
							if (buddy.getUserName().toLowerCase().contains(query.toLowerCase())) {
								result.add(buddy);
							}
						}
					}
					
					runOnUiThread(new Runnable(){
						public void run() 
						{
							// Results are discarded when the field has moved on. For example,
							// after typing "a" then "ab" quickly, a late result for "a" is dropped
							// and only the "ab" result is used.
							if (!query.equals(searchField.getText().toString())) {
								return;
							}
							// retainAll compares by equals, so players removed by updateList while
							// the worker ran are left out of the new list.
							result.retainAll(allBuddies);
							filteredBuddies = result;
							BuddiesAdapter.this.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Parses {"data":[...]}, a top-level array whose items need _id, un and pp, into
	 * ContactDetails. It installs a fresh BlockedAdapter and points the search watcher at it. JSON
	 * errors end the load as in populateBuddies, and the current adapter stays.
	 */
	private void populateBlockedUsers(String blockedList)
	{
		try {
			JSONObject jsonData = new JSONObject(blockedList );
			JSONArray dataArr = jsonData.getJSONArray("data");
			blockedUsers.clear();
			for (int i = 0; i <dataArr.length(); i++) 
			{
				ContactDetails user 	= new ContactDetails();
				user.setUid(dataArr.getJSONObject(i).getString("_id"));
				user.setUserName(dataArr.getJSONObject(i).getString("un"));
				user.setPictureUrl(dataArr.getJSONObject(i).getString("pp"));
				blockedUsers.add(user);
			}
			
			blockedAdapter = new BlockedAdapter(blockedUsers);
			// Only the adapter is swapped; the layout manager and divider from the buddy load are
			// reused.
			recyclerView.setAdapter(blockedAdapter);
			
			if (blockedUsers.size()>0) {
				noDataText.setVisibility(View.GONE);
			}
			else
			{
				noDataText.setText("You haven't Blocked any player..");
				noDataText.setVisibility(View.VISIBLE);
			}
			
			searchField.removeTextChangedListener(searchWatcher);
			searchField.addTextChangedListener(searchWatcher = new TextWatcher() 
			{
				public void onTextChanged(CharSequence text, int start, int before, int count) 
				{
					blockedAdapter.filter(text.toString());
				}
				public void afterTextChanged(Editable text) {}
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
			});
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same two-list design as BuddiesAdapter: allUsers is the activity's blockedUsers list, and
	 * filteredUsers holds the rows shown.
	 */
	public class BlockedAdapter extends RecyclerView.Adapter<BlockedAdapter.BlockedViewHolder> 
	{
		private ArrayList<ContactDetails> allUsers;
		private ArrayList<ContactDetails> filteredUsers = new ArrayList<ContactDetails>();
		
		public BlockedAdapter(ArrayList<ContactDetails> blockedList)
		{
			allUsers 		= blockedList;
			filteredUsers.addAll(blockedList);
		}
		
		@Override
		public void onBindViewHolder(BlockedViewHolder holder, int position) 
		{
			final BlockedViewHolder h 	= holder;
			final ContactDetails user 		= filteredUsers.get(position);
			
			h.nameText.setText(user.getUserName());
			// INVISIBLE hides the online dot but keeps its space, so names line up with the buddy
			// rows.
			h.onlineDot.setVisibility(View.INVISIBLE);
			h.unblockButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					long elapsedRealtime = SystemClock.elapsedRealtime();
					if ((elapsedRealtime - lastClickTime) >= 1000) {
						lastClickTime = SystemClock.elapsedRealtime();
						ClickSound.play();
						
						JSONObject params = new JSONObject();
						try {
							params.put("BuId", user.getUid());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Analytics.send(params, "UBU");
						// The row is removed at once after sending the uid under "UBU", without a
						// confirmation dialog or waiting for a reply.
						updateList(h.getAdapterPosition(), false);
					}
				}
			});
			
			String profilePicUrl = user.getPictureUrl();
			
			if (profilePicUrl != null && !profilePicUrl.contains("http")) {
				profilePicUrl = uiConfig.imageBaseUrl + profilePicUrl;
			}
			
			ImageLoader.getInstance().displayImage(profilePicUrl, h.profileImage, imageOptions, new ImageLoadingListener(){
				
				public void onLoadingCancelled(String imageUri, View view) 
				{
					h.imageProgress.setVisibility(View.GONE);
				}
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
					h.imageProgress.setVisibility(View.GONE);
				}
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
					h.imageProgress.setVisibility(View.GONE);
				}
				public void onLoadingStarted(String imageUri, View view) 
				{
					h.imageProgress.setVisibility(View.VISIBLE);
				}
			});
		}
		@Override
		public int getItemCount() {
			return filteredUsers.size();
		}
		@Override
		public BlockedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateViewHolder(parent, viewType);
		}
		public class BlockedViewHolder extends RecyclerView.ViewHolder 
		{
			public TextView nameText;
			public Button unblockButton;
			public ImageView profileImage, onlineDot;
			public ProgressBar imageProgress;
			public RelativeLayout parentLayout;

			public BlockedViewHolder(View view) {
				super(view);
				
				nameText = (TextView) view.findViewById(R.id.tvUserName);
				nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
				nameText.setTypeface(uiConfig.regularFont);
				
				unblockButton = (Button) view.findViewById(R.id.btnUnblock);
				unblockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
				unblockButton.setTypeface(uiConfig.regularFont);
				
				profileImage 	= (ImageView) view.findViewById(R.id.ivUserProfile);
				onlineDot 		= (ImageView) view.findViewById(R.id.ivOnline);
				imageProgress	= (ProgressBar) view.findViewById(R.id.prgImageProgress);
				
				parentLayout = (RelativeLayout)view.findViewById(R.id.parentLayout);
				parentLayout.setPadding(scaleWidth(40), scaleHeight(16), scaleWidth(40), scaleHeight(16));
				applyItemLayout(view);
			}
		}
		
		/**
		 * Same sizes as the buddy rows, except for a single unblock button: 225x75 on a 1080-wide
		 * screen (150 units wide with a 3:1 ratio).
		 */
		private void applyItemLayout(View rowView)
		{
			
			int dotSize 								= scaleWidth(16);
			RelativeLayout.LayoutParams ivOnlineParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.ivOnline).getLayoutParams();
			ivOnlineParams.width 	= dotSize;
			ivOnlineParams.height 	= dotSize;
			
			RelativeLayout.LayoutParams frmUserImageParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.frmUserImageContainer).getLayoutParams();
			frmUserImageParams.leftMargin 				= scaleWidth(10);
			
			FrameLayout.LayoutParams ivUserProfileParams = (FrameLayout.LayoutParams)rowView.findViewById(R.id.ivUserProfile).getLayoutParams();
			int size 								= scaleWidth(70);
			ivUserProfileParams.width 	= size;
			ivUserProfileParams.height 	= size;
			
			FrameLayout.LayoutParams prgImageProgressParams = (FrameLayout.LayoutParams)rowView.findViewById(R.id.prgImageProgress).getLayoutParams();
			int progressWidthHeight 								= scaleWidth(20);
			prgImageProgressParams.width 	= progressWidthHeight;
			prgImageProgressParams.height 	= progressWidthHeight;
			
			RelativeLayout.LayoutParams tvUserNameParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.tvUserName).getLayoutParams();
			tvUserNameParams.leftMargin 					= scaleWidth(20);
			
			int btnWidth = scaleWidth(150);
			RelativeLayout.LayoutParams btnUnblockParams = (RelativeLayout.LayoutParams)rowView.findViewById(R.id.btnUnblock).getLayoutParams();
			btnUnblockParams.width 	= btnWidth;
			btnUnblockParams.height 	= (btnWidth * 50)/150;
		}
		public BlockedViewHolder inflateViewHolder(ViewGroup parent, int viewType)
		{
			View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_user_item, parent, false);
			return new BlockedViewHolder(rowView);
		}
		/**
		 * Works like BuddiesAdapter.filter: it copies allUsers on the UI thread and matches names
		 * case-insensitively on a worker thread. The result is dropped if the search text has
		 * changed, and rows removed meanwhile are pruned before the swap.
		 */
		public void filter(final String query)
		{
			final ArrayList<ContactDetails> source = new ArrayList<ContactDetails>(allUsers);
			new Thread(new Runnable(){
				public void run() 
				{
					final ArrayList<ContactDetails> result = new ArrayList<ContactDetails>();
					if (TextUtils.isEmpty(query)) 
					{
						result.addAll(source);
					} 
					else 
					{
						for (ContactDetails user : source) 
						{
							if (user.getUserName().toLowerCase().contains(query.toLowerCase())) {
								result.add(user);
							}
						}
					}
					
					runOnUiThread(new Runnable(){
						public void run() 
						{
							if (!query.equals(searchField.getText().toString())) {
								return;
							}
							result.retainAll(allUsers);
							filteredUsers = result;
							BlockedAdapter.this.notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
		
		/**
		 * Same removal logic as BuddiesAdapter.updateList, with the blocked-list empty message.
		 */
		public void updateList(int index, boolean isShowAll)
		{
			if (!isShowAll) {
				allUsers.remove(filteredUsers.get(index));
				filteredUsers.remove(index);
				notifyItemRemoved(index);
				notifyItemRangeChanged(index, filteredUsers.size());
			}
			else
			{
				int len = filteredUsers.size();
				Logger.log("invitableFirendslist ::::::::::::: "+filteredUsers.size()+" "+filteredUsers.toString());
				for (int i = 0; i < filteredUsers.size(); i++) 
				{
					allUsers.remove(filteredUsers.get(i));
				}
				filteredUsers.clear();
				notifyItemRangeRemoved(0,len);
			}
			if (filteredUsers.size()>0) {
				noDataText.setVisibility(View.GONE);
			}
			else
			{
				noDataText.setText("You haven't Blocked any player..");
				noDataText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Builds the confirm dialog on first use, then sets its texts and Yes/No listeners on every
	 * call. The new listeners capture this call's user, action and position. On a 1080-wide screen
	 * the dialog body is 994x569, the title drops 53 px, and Yes/No are 240x105 each with a -15 px
	 * bottom margin.
	 */
	public void showBuddyActionDialog(final UserAccount user, final int action, final int position) 
	{
		if (confirmDialog == null) 
		{
			confirmDialog = new Dialog(this, R.style.Theme_Transparent);
			confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			confirmDialog.setContentView(R.layout.dialog_message);
			
			FrameLayout frameParent 		= (FrameLayout)confirmDialog.findViewById(R.id.frmTopFrame);	
			frameParent.setPadding(scaleWidth(20), scaleHeight(20), scaleWidth(20), scaleHeight(20));
			
			int mainLayoutWidth 						= scaleWidth(663);
			int mainLayoutHeight 						= (mainLayoutWidth * 380)/663;
			android.widget.FrameLayout.LayoutParams mainFrameParams = (android.widget.FrameLayout.LayoutParams)confirmDialog.findViewById(R.id.frmMainFrame).getLayoutParams();
			mainFrameParams.width 	= mainLayoutWidth;
			mainFrameParams.height 	= mainLayoutHeight;

			FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams)confirmDialog.findViewById(R.id.llTitleMessageHolder).getLayoutParams();
			headerParams.topMargin 					= (mainLayoutHeight * 36)/380;
			
			confirmTitleText = (TextView)confirmDialog.findViewById(R.id.tvTitle);
			confirmTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			confirmTitleText.setTypeface(uiConfig.boldFont);
			
			int seperatorWidth 					= scaleWidth(400);
			int seperatorHeight 				= (seperatorWidth * 4)/400;
			LinearLayout.LayoutParams etSerachParams = (LinearLayout.LayoutParams)confirmDialog.findViewById(R.id.ivSeperator).getLayoutParams();
			etSerachParams.width 	= seperatorWidth;
			etSerachParams.height 	= seperatorHeight;	
			// Margins are five times the separator height; on a 1080-wide screen the separator is
			// 600x6 with 30 px above and below.
			etSerachParams.topMargin 	= (seperatorHeight * 20)/4;
			etSerachParams.bottomMargin 	= (seperatorHeight * 20)/4;

			confirmDescText = (TextView)confirmDialog.findViewById(R.id.tvDesc);
			confirmDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			confirmDescText.setTypeface(uiConfig.regularFont);
			
			confirmOkButton = (Button)confirmDialog.findViewById(R.id.btnOk);
			confirmOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
			confirmOkButton.setTypeface(uiConfig.boldFont);
			
			confirmNoButton = (Button)confirmDialog.findViewById(R.id.btnNo);
			confirmNoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
			confirmNoButton.setTypeface(uiConfig.boldFont);
			confirmNoButton.setVisibility(View.VISIBLE);
			
			confirmCancelButton = (Button)confirmDialog.findViewById(R.id.btnCancel);
			confirmCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(32));
			confirmCancelButton.setTypeface(uiConfig.boldFont);
			// The small cancel button is hidden when the dialog is built and is never shown by
			// this method, so Yes and No are the only choices.
			confirmCancelButton.setVisibility(View.GONE);
			
			int btnOkWidth 							= scaleWidth(160);
			int btnOkHeight 						= (btnOkWidth * 70)/160;
			LinearLayout.LayoutParams btnOkParams = (LinearLayout.LayoutParams)confirmOkButton.getLayoutParams();
			btnOkParams.width 	= btnOkWidth;
			btnOkParams.height 	= btnOkHeight;
			btnOkParams.bottomMargin 	= (btnOkHeight * -10)/70;
			
			
			int btnNoWidth 							= scaleWidth(160);
			int btnNoHeight 						= (btnNoWidth * 70)/160;
			LinearLayout.LayoutParams btnNoParams = (LinearLayout.LayoutParams)confirmNoButton.getLayoutParams();
			btnNoParams.width 	= btnNoWidth;
			btnNoParams.height 	= btnNoHeight;
			btnNoParams.bottomMargin 	= (btnNoHeight * -10)/70;
			btnNoParams.leftMargin 	= (btnNoWidth * 20)/160;

			
			int btnCancelWidth 							= scaleWidth(70);
			android.widget.FrameLayout.LayoutParams btnCancelparams = (android.widget.FrameLayout.LayoutParams) confirmCancelButton.getLayoutParams();
			btnCancelparams.width 					= btnCancelWidth;
			btnCancelparams.height 					= btnNoHeight;
		}

		// Dismissing a dialog that is already showing lets the show step below run again with the
		// new texts.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		
		confirmNoButton.setText("No");
		confirmOkButton.setText("Yes");
		confirmCancelButton.setText("No");
		
		// action 1 blocks the buddy, action 2 removes the buddy
		if (action == 1) {
			confirmDescText.setText("Are you sure, want to block \n"+(user.getUserName())+"?");
			confirmTitleText.setText("Block user");
		}
		else if (action == 2) {
			confirmDescText.setText("Are you sure, want to remove\nthis buddy from your list?");
			confirmTitleText.setText("Remove Buddy");
		}

		// Both actions send the buddy uid under "BuId", with event "BU" for block or "RB" for
		// remove, and drop the row at the captured position right away.
		confirmOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ClickSound.play();
				confirmDialog.dismiss();
				if (action == 1) {
					JSONObject params = new JSONObject();
					try {
						params.put("BuId", user.getUid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Analytics.send(params, "BU");
					buddiesAdapter.updateList(position, false);
				}
				else if (action == 2) {
					JSONObject params = new JSONObject();
					try {
						params.put("BuId", user.getUid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Analytics.send(params, "RB");
					buddiesAdapter.updateList(position, false);
				}
			}
		});
		
		confirmNoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ClickSound.play();
				confirmDialog.dismiss();
			}
		});
		
		
		// The dialog is shown while not focusable so its window does not bring the system bars
		// back. It copies the activity's system UI flags onto its own decor, then becomes
		// focusable so its buttons work. Nothing is shown while the activity is finishing.
		if (confirmDialog != null && !isFinishing() && !confirmDialog.isShowing()) 
		{
			confirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			confirmDialog.show();
			confirmDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
			confirmDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}
	
	/**
	 * Builds the table dialog once and reuses it. desc must be JSON whose data._ip equals 1 for a
	 * private table, which leaves only an "Ok" button. Any other value offers a join through the
	 * OK button. On a JSON error the texts from the previous call stay.
	 */
	public void showInfoDialog(String title, String desc) 
	{
		if (infoDialog == null) {
			infoDialog = new Dialog(this, R.style.Theme_Transparent);
			infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			infoDialog.setContentView(R.layout.dialog_message1);

			FrameLayout frameParent 		= (FrameLayout)infoDialog.findViewById(R.id.frmTopFrame);	
			frameParent.setPadding(scaleWidth(20), scaleHeight(20), scaleWidth(20), scaleHeight(20));

			
			infoTitleText = (TextView)infoDialog.findViewById(R.id.tvDialogTitle);
			infoTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			infoTitleText.setTypeface(uiConfig.boldFont);
			
			int headerWidth 							= scaleWidth(368);
			int headerHeight 						= (headerWidth * 108)/368;
			android.widget.FrameLayout.LayoutParams headerParams = (android.widget.FrameLayout.LayoutParams)infoTitleText.getLayoutParams();
			headerParams.width 	= headerWidth;
			headerParams.height 	= headerHeight;
			// With a 552 px wide header, height 162 px, the negative margin of -45 px lifts the
			// title above the top edge of the main frame.
			headerParams.topMargin 	= (headerHeight * -30)/108;

			int mainLayoutWidth 						= scaleWidth(663);
			int mainLayoutHeight 						= (mainLayoutWidth * 513)/663;
			android.widget.FrameLayout.LayoutParams mainFrameParams = (android.widget.FrameLayout.LayoutParams)infoDialog.findViewById(R.id.frmMainFrame).getLayoutParams();
			mainFrameParams.width 	= mainLayoutWidth;
			mainFrameParams.height 	= mainLayoutHeight;


			infoDescText = (TextView)infoDialog.findViewById(R.id.tvDesc);
			infoDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			infoDescText.setTypeface(uiConfig.regularFont);
			
			View buttonFrame 						= infoDialog.findViewById(R.id.llButtonContainer);
			android.widget.FrameLayout.LayoutParams buttonFrameparams = (android.widget.FrameLayout.LayoutParams) buttonFrame.getLayoutParams();
			// On a 1080-wide screen the main frame is 994x769 and the button row sits 89 px above
			// its bottom.
			buttonFrameparams.bottomMargin 					= (mainLayoutHeight * 60)/513;
			
			infoOkButton = (Button)infoDialog.findViewById(R.id.btnOk);
			infoOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
			infoOkButton.setTypeface(uiConfig.regularFont);
			
			infoCancelButton = (Button)infoDialog.findViewById(R.id.btnCancel);
			infoCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
			infoCancelButton.setTypeface(uiConfig.regularFont);
			infoCancelButton.setVisibility(View.GONE);
			
			int btnOkWidth 							= scaleWidth(150);
			int btnOkHeight 						= (btnOkWidth * 55)/150;
			android.widget.LinearLayout.LayoutParams btnOkParams = (android.widget.LinearLayout.LayoutParams)infoOkButton.getLayoutParams();
			btnOkParams.width 	= btnOkWidth;
			btnOkParams.height 	= btnOkHeight;
			
			android.widget.LinearLayout.LayoutParams canelBtnParams = (android.widget.LinearLayout.LayoutParams)infoCancelButton.getLayoutParams();
			canelBtnParams.width 	= btnOkWidth;
			canelBtnParams.height 	= btnOkHeight;
			canelBtnParams.leftMargin 	= (btnOkWidth * 20)/150;
		}

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
		}
		
		boolean isInviteOnlyTable = false;
		final JSONObject joinTableJsonObject;
		infoTitleText.setText(title);
		JSONObject tableInfo = null;
		try {
			tableInfo = new JSONObject(desc);
			joinTableJsonObject = tableInfo;
			isInviteOnlyTable = joinTableJsonObject.getJSONObject("data").getInt("_ip") == 1;
			if (isInviteOnlyTable) {
				infoDescText.setText("This player is playing in Private table you can't join him");
				infoOkButton.setVisibility(View.GONE);
				infoCancelButton.setText("Ok");
				infoCancelButton.setVisibility(View.VISIBLE);
			}
			else
			{
				infoDescText.setText("Join him Now");
				infoOkButton.setVisibility(View.VISIBLE);
				infoCancelButton.setText("Cancel");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// tableData is null if desc did not parse. JSONObject.put with a null value leaves tbid
		// out of the join params.
		final JSONObject tableData = tableInfo;
		infoOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// It joins as the stored user by sending username, uid, the table's data._id and
				// _fj 1 to PlayingScreen with event name "GTI". It then finishes this screen. A
				// missing data._id throws before the intent is built, so nothing starts.
				infoDialog.dismiss();
				ClickSound.play();
				JSONObject params = new JSONObject();
				try {
					params.put("un", PreferenceManager.getUsername());
					params.put("uid", PreferenceManager.getUid());
					params.put("tbid", (tableData != null) ? tableData.getJSONObject("data").getString("_id"):null);
					params.put("_fj", 1);
					Intent joinTableIntent = new Intent(Activity_BuddiesHub.this, PlayingScreen.class);
					joinTableIntent.putExtra("data", params.toString());
					joinTableIntent.putExtra("en", "GTI");
					joinTableIntent.putExtra("isOnline", true);
					startActivity(joinTableIntent);
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		infoCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ClickSound.play();
				infoDialog.dismiss();
			}
		});
		
		
		if (infoDialog != null && !isFinishing() && !infoDialog.isShowing()) 
		{
			infoDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			infoDialog.show();
			infoDialog.getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
			infoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	
	
	/**
	 * Only the close button is registered with this listener. The one-second check runs before the
	 * view test, and the exit slides out to the right.
	 */
	@Override
	public void onClick(View v) {
		
		long elapsedRealtime = SystemClock.elapsedRealtime();
		if ((elapsedRealtime - lastClickTime) >= 1000) {
			lastClickTime = SystemClock.elapsedRealtime();
			if (v == closeButton) {
				ClickSound.play();
				finish();
				overridePendingTransition(0, android.R.anim.slide_out_right);
			}
		}
	}

	/**
	 * The order matters: initViews sets the fields that applyLayoutSizes and populateBuddies use.
	 * The handler is built here but is given to ConnectionManager only in onResume, which runs
	 * after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_buddieshub);
		loaderHelper = new LoaderDialog(this);
		
		enableImmersiveMode();
		
		// Keeps the keyboard hidden on entry even though the search field can take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		initViews();
		setupMessageHandler();
		applyLayoutSizes();
		Intent data = getIntent();
		// The launching intent must carry the buddy JSON in the "data" extra, in the shape
		// populateBuddies parses.
		populateBuddies(data.getStringExtra("data"));
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// After this, loaderHelper is null, so later setLoaderState calls end in their own
			// catch.
			if (loaderHelper != null) {
				loaderHelper.dismiss();
				loaderHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared connection at this screen each time it returns to the foreground, so calls
		// made through it act on the visible activity.
		uiConfig.connection.currentActivity 	= this;
		uiConfig.connection.currentContext 		= this;
		// messageHandler is the receiver whose codes 70, 71, 1004, 1073, 1090, 1094 and 1592 drive
		// this screen.
		ConnectionManager.setHandler(messageHandler);
	}
	
	/**
	 * Re-applies the immersive flags each time the window regains focus, such as after a dialog
	 * closes. The sdkVersion check keeps the API 19 flags off older devices, which is why the
	 * NewApi lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		if (sdkVersion >= 19 && hasFocus) 
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
}
