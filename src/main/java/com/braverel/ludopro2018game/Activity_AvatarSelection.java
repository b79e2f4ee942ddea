/*
 * Shows the player a four-column grid of avatar images, built from the JSON passed in the intent
 * extra "data", and records the tapped one as the profile picture before closing. onCreate builds
 * and sizes the views, then fills the list and the AvatarAdapter; each tile's click stores the raw
 * image path in config.profilePicture, posts a message to Activity_Profile.messageHandler when it
 * exists, and finishes. While the screen is resumed, its handler is registered with
 * ConnectionManager: it drives the loader dialog and forwards other messages to
 * PlayingScreen.uiHandler. The close button and every tile share one lastClickTime, so any two
 * taps less than 1000 ms apart count once.
 */
package com.braverel.ludopro2018game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ContactLabel;
import utils.AppConfig;
import utils.Analytics;
import utils.ClickSound;
import utils.ConnectionManager;
import utils.LoaderDialog;
import utils.Logger;

/**
 * The activity is itself the click listener only for btnClose; avatar tiles get their own
 * listeners in bindItem.
 */
public class Activity_AvatarSelection extends Activity implements OnClickListener{
	private RecyclerView recyclerView;
	private AvatarAdapter adapter;
	private LoaderDialog loader;
	private AppConfig config = AppConfig.getInstance();
	private Handler handler;
	/**
	 * Filled by loadAvatars; AvatarAdapter copies these entries into its own list when built, so
	 * later additions here would not reach the grid.
	 */
	ArrayList<ContactLabel> avatars = new ArrayList<ContactLabel>();
	Button btnClose;
	private int sdkVersion;	
	/**
	 * Every tile shows the photo_profile drawable while loading, for an empty URI and on failure,
	 * fades the real image in over 1000 ms, and caches it in memory.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.displayer(new FadeInBitmapDisplayer(1000))
	.showImageOnLoading(R.drawable.photo_profile)		
	.showImageForEmptyUri(R.drawable.photo_profile).showImageOnFail(R.drawable.photo_profile)
	.cacheInMemory(true)
	.build();
	/**
	 * Shared by onClick and all tile listeners, so a close tap also blocks a tile tap for the next
	 * second, and the reverse.
	 */
	private long lastClickTime = 0;

	/**
	 * Must run before layoutViews, which reads btnClose's layout params and would fail on a null
	 * field.
	 */
	private void initViews(){
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		TextView tvTitle=(TextView)findViewById(R.id.tvTitleInvite);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(48));
		tvTitle.setTypeface(config.boldFont);		
		btnClose=(Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);		
	}
	/**
	 * Posts to the UI thread so the handler can call it from any thread; the try only covers
	 * posting the Runnable, since run executes later.
	 */
	private void showLoader(final String message){
		try{			
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Logger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: "+message);
					loader.show(""+message);
				}
			});			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private int scaleHeight(int height){
		// Scales from a 1280-high design; with config.screenHeight 1920, scaleHeight(10) is 15.
		// Integer division rounds down.
		return height * config.screenHeight / 1280;	
	}
	private void layoutViews(){
		// The title keeps a 720:93 ratio; with config.screenWidth 1080 it is 1080 wide and
		// 1080*93/720 = 139 high.
		int tvTitleWidth=scaleWidth(720),tvTitleHeight=tvTitleWidth*93/720;
		LinearLayout.LayoutParams tempParams;
		tempParams=(LinearLayout.LayoutParams) findViewById(R.id.tvTitleInvite).getLayoutParams();
		tempParams.width=tvTitleWidth;
		tempParams.height=tvTitleHeight;		

		// With config.screenWidth 1080 the close button is 105 square, inset 15 from the top and
		// right.
		FrameLayout.LayoutParams tempParamsFrame = (FrameLayout.LayoutParams) btnClose.getLayoutParams();
		tempParamsFrame.width=tempParamsFrame.height=scaleWidth(70);
		tempParamsFrame.rightMargin=tempParamsFrame.topMargin=scaleWidth(10);

	}
	/**
	 * Expects an object whose "data" array holds items with "_id" and "AvatarImage" strings; a
	 * parse error stops the loop, and no adapter is set, so the grid stays empty.
	 */
	private void loadAvatars(String json) {
		JSONArray avatarArray;
		try {
			avatarArray = new JSONObject(json).getJSONArray("data");
			for(int i=0;i<avatarArray.length();i++){
				ContactLabel avatar= new ContactLabel();
				avatar.setId(avatarArray.getJSONObject(i).getString("_id"));
				avatar.setImage(avatarArray.getJSONObject(i).getString("AvatarImage"));
				avatars.add(avatar);
			}
			adapter = new AvatarAdapter(avatars);
			// Four tiles per row.
			GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setAdapter(adapter);
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
	}	

	private int scaleWidth(int width){
		// Scales from a 720-wide design; with config.screenWidth 1080, scaleWidth(48) is 72.
		return width * config.screenWidth / 720;
	}

	/**
	 * A single view type, so every holder is an AvatarViewHolder and the cast in onBindViewHolder
	 * holds.
	 */
	public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<ContactLabel> avatars = new ArrayList<ContactLabel>();
		public class AvatarViewHolder extends RecyclerView.ViewHolder {
			public Button btnSelect;
			public ImageView ivAvatar;
			public ProgressBar prgAvatar;
			public FrameLayout frmImageContainer;
			public FrameLayout frmTopFrame;

			/**
			 * Fonts, padding and sizes are set once when a holder is created, not on each bind,
			 * because recycled views keep them.
			 */
			public AvatarViewHolder(View view) {
				super(view);
				btnSelect=(Button)view.findViewById(R.id.btnSelectAvatar);
				btnSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
				btnSelect.setTypeface(config.regularFont);
				ivAvatar=(ImageView)view.findViewById(R.id.ivAvatar);
				prgAvatar=(ProgressBar)view.findViewById(R.id.prgAvatar);
				frmImageContainer=(FrameLayout)view.findViewById(R.id.frmImageContainer);
				frmTopFrame=(FrameLayout)view.findViewById(R.id.frmTopFrame);
				frmTopFrame.setPadding(scaleWidth(20), scaleHeight(10), scaleWidth(20), scaleHeight(10));
				resizeViews(view);
			}
		}

		public AvatarAdapter(ArrayList<ContactLabel> avatarList) {
			avatars.addAll(avatarList);
		}

		/**
		 * Sizes are given on a 720-wide design and scaled; with config.screenWidth 1080,
		 * scaleWidth(120) is 180, giving a button 60 high and 135 from the top.
		 */
		private void resizeViews(View view){
			FrameLayout.LayoutParams tempParams;
			int frameSize= scaleWidth(100);		
			tempParams = (FrameLayout.LayoutParams) view.findViewById(R.id.ivAvatar).getLayoutParams();
			tempParams.width=tempParams.height=frameSize;
			frameSize = scaleWidth(109);		
			tempParams = (FrameLayout.LayoutParams) view.findViewById(R.id.frmImageContainer).getLayoutParams();
			tempParams.width=tempParams.height=frameSize;
			frameSize = scaleWidth(80);		
			tempParams = (FrameLayout.LayoutParams) view.findViewById(R.id.prgAvatar).getLayoutParams();
			tempParams.width=tempParams.height=frameSize;	
			int btnWidth= scaleWidth(120);
			tempParams = (FrameLayout.LayoutParams) view.findViewById(R.id.btnSelectAvatar).getLayoutParams();
			tempParams.width=btnWidth;
			tempParams.height=btnWidth*40/120;
			tempParams.topMargin=btnWidth*90/120;
		}
		@Override
		public int getItemCount() {
			return avatars.size();
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((AvatarViewHolder)holder, position);
		}
		/**
		 * Recycled holders keep the previous tile's background and listener, so both ring branches
		 * and a fresh click listener are set on every bind.
		 */
		public void bindItem(final AvatarViewHolder holder, int position) {
			final ContactLabel avatar =avatars.get(position);
			String imageUrl=avatar.getImage();		
			// Image paths without "http" are treated as relative and prefixed with
			// config.imageBaseUrl; a null path is passed on unchanged.
			if(imageUrl!=null&&!imageUrl.contains("http")){
				imageUrl=config.imageBaseUrl+imageUrl;
			}
			// The ring marks the avatar whose raw image path equals config.profilePicture, compared before
			// any prefixing, so config.profilePicture must hold the unprefixed path saved on selection.
			if(config.profilePicture!=null&&avatar.getImage().contentEquals(config.profilePicture)){
				holder.frmImageContainer.setBackgroundResource(R.drawable.img_green_ring);
			} else{
				holder.frmImageContainer.setBackgroundResource(R.drawable.user_background);
			}			
			// The progress bar is shown when loading starts and hidden on failure, completion or
			// cancellation, so it never stays visible after a load ends.
			ImageLoader.getInstance().displayImage(imageUrl, holder.ivAvatar,imageOptions,new ImageLoadingListener(){
				@Override
				public void onLoadingStarted(String url, View view) {
					holder.prgAvatar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String url, View view, FailReason failReason) {
					holder.prgAvatar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String url, View view, Bitmap bitmap) {
					holder.prgAvatar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String url, View view) {
					holder.prgAvatar.setVisibility(View.GONE);
				}
			});

			// The listener captures this position's avatar, so rebinding a recycled view replaces
			// it with the new item's choice.
			holder.frmImageContainer.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Ignores taps within 1000 ms of the last accepted tap on this screen.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return;
					}
					lastClickTime = SystemClock.elapsedRealtime();
					ClickSound.play();
					JSONObject params=new JSONObject();
					try
					{
						// A failure to add the field is ignored, so the analytics event is still
						// sent, possibly without AvatarImage.
						params.put("AvatarImage",avatar.getImage());
					}
					catch(Exception e){}
					// The chosen image is stored before the profile screen is notified, so the
					// handler receiving what 10590 can read config.profilePicture already set; the message
					// itself carries no data.
					config.profilePicture=avatar.getImage();
					Analytics.send(params,"UA");	
					// The profile screen may not exist; when its handler is null the choice is
					// only kept in config.profilePicture and this screen still closes.
					if(Activity_Profile.messageHandler!=null){
						Message msg=new Message();
						msg.what=10590;
						Activity_Profile.messageHandler.sendMessage(msg);
					}
					finish();
				}
			});
		}
		/**
		 * Inflates avatar_item without attaching it, as RecyclerView attaches the view itself.
		 */
		public AvatarViewHolder createItemHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.avatar_item, parent, false);
			return new AvatarViewHolder(itemView);
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatarselection);
		loader = new LoaderDialog(this);
		setupImmersiveMode();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initViews();
		initHandler();
		layoutViews();
		// A missing "data" extra passes null to loadAvatars, whose catch leaves the grid empty.
		loadAvatars(getIntent().getStringExtra("data"));
	}   
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if(loader!=null) {
				loader.dismiss();
				loader=null;	
			}}catch(Exception e){
				e.printStackTrace();
			}
	}
	private void initHandler(){
		// Created in onCreate on the main thread, so its messages run there and may touch views.
		handler = new Handler(new Handler.Callback() {			
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==70){
					try
					{
						// For what 70, msg.obj must render as JSON with a "message" string, which
						// becomes the loader text.
						JSONObject msgJSON = new JSONObject(msg.obj.toString());
						String message = msgJSON.getString("message");
						showLoader(message);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				else if(msg.what==71)
				{
					// For what 71, the loader is set to state 0.
					setLoaderState(0);
				}else
					// any other message is passed on to the game screen
					if(PlayingScreen.uiHandler!=null){
						Message m=new Message();
						// A message being handled is still in use and cannot be sent again, so a
						// copy is forwarded instead.
						m.copyFrom(msg);
						PlayingScreen.uiHandler.sendMessage(m);
					}	

				// Returning false also lets the Handler's own handleMessage run after this
				// callback.
				return false;
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Marks this as the current screen for the shared connection.
		config.connection.currentActivity = this;
		config.connection.currentContext = this;
		// Re-registered on every resume, so connection messages reach this screen whenever it
		// comes back to the front.
		ConnectionManager.setHandler(handler);	
	}
	@Override
	public void onClick(View v) 
	
	{
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();
		// Only btnClose is wired to this listener, so other views fall through with just the
		// debounce time updated.
		if(v==btnClose)
		{
			ClickSound.play();
			finish();
			// Called right after finish so the closing screen slides out to the right with no
			// entering animation.
			overridePendingTransition(0, android.R.anim.slide_out_right);

		}
	}
	/**
	 * Stores sdkVersion for onWindowFocusChanged; it runs in onCreate, before the window can gain
	 * focus.
	 */
	private void setupImmersiveMode() {
		sdkVersion = android.os.Build.VERSION.SDK_INT;

		if (sdkVersion >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_FULLSCREEN
					|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);	

			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Note that system bars will only be "visible" if none of the
					// LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								|View.SYSTEM_UI_FLAG_FULLSCREEN
								|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
				}
			});
		}

	}	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);		
		// Regaining focus, for example after a dialog or returning from another app, reapplies
		// immersive mode; below API 19 nothing is done.
		if (sdkVersion >= 19 && hasFocus)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_FULLSCREEN
					|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}	
	/**
	 * Errors, including a null loader after onDestroy, are printed and swallowed, so handler calls
	 * never crash the screen.
	 */
	public void setLoaderState(int state)
	{
		try
		{

			loader.setState(state);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
}
