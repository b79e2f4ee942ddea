/*
 * Shows a full-screen store of "magics" bundles, built from a JSON product list passed in the
 * launching intent, and runs Google Play in-app purchases for them through BillingHelper. onCreate
 * sizes every view against a 720x1280 reference layout using AppConfig's screen size, then starts
 * billing setup. When setup succeeds, an inventory query runs, and the first still-owned product
 * it finds is consumed. A buy tap launches the purchase flow; a successful purchase is reported
 * through Analytics together with the product's "_id" and is then consumed. A Handler handed to
 * ConnectionManager on each resume drives the loader dialog and passes every other message on to
 * PlayingScreen.uiHandler.
 */
package com.braverel.ludopro2018game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billing.util.BillingHelper;
import com.billing.util.BillingResult;
import com.billing.util.Inventory;
import com.billing.util.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppConfig;
import utils.Analytics;
import utils.ClickSound;
import utils.ConnectionManager;
import utils.LoaderDialog;
import utils.Logger;

/**
 * Serves as the click listener only for the close button; the dialog's OK button and each row's
 * buy button get their own listeners.
 */
public class Activity_MagicStore extends Activity implements OnClickListener {

    /**
     * These four fields point into the message dialog; they are filled the first time showDialog
     * builds it and are reused on later calls.
     */
    private TextView titleView;
    private TextView descriptionView;
    private Button okButton;
    private Button cancelButton;

    /**
     * Built lazily by showDialog and kept for the activity's lifetime, so repeated errors reuse
     * one window.
     */
    private Dialog dialog;
    private LoaderDialog loaderDialog;
    private BillingHelper billingHelper;
    private RecyclerView recyclerView;
    /**
     * The "data" array from the intent, shared by reference with the adapter, so a row position
     * and a products index name the same item; the billing listeners look up "InAppId" and "_id"
     * here. It stays null if parsing fails.
     */
    JSONArray products;
    private Button closeButton;
    private MagicStoreAdapter adapter;
    /**
     * Set by setupFullscreen and read in onWindowFocusChanged, so setupFullscreen must run in
     * onCreate before any focus callback.
     */
    private int sdkVersion;
    /**
     * Created on the main thread in createHandler, handed to ConnectionManager in onResume, and
     * emptied and nulled in onDestroy.
     */
    public Handler handler;
    private AppConfig appConfig = AppConfig.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The order below matters: the loader must exist before the handler can show it, and
        // bindViews must fill recyclerView and closeButton before layoutViews and loadProducts use
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magicstore);

        loaderDialog = new LoaderDialog(this);

        setupFullscreen();
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        bindViews();
        createHandler();
        // Billing setup is asynchronous, so its listeners can fire after loadProducts has run; the
        // inventory listener still checks products for null.
        setupBilling();
        layoutViews();
        loadProducts(data);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null) {
            try {
                // An IllegalArgumentException from dispose is only printed, so the rest of the
                // teardown still runs.
                billingHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        billingHelper = null;
        try {
            if (loaderDialog != null) {
                loaderDialog.dismiss();
                loaderDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // Passing null removes every pending message and callback, so no queued loader or
            // forwarding message runs against a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared connection is pointed at this activity, so code that uses it acts on the store
        // while the store is visible.
        appConfig.connection.currentActivity = this;
        appConfig.connection.currentContext = this;
        // Re-registered on every resume, so ConnectionManager messages reach this activity's
        // handler while the store is in front.
        ConnectionManager.setHandler(handler);

    }

    private void loadProducts(String data) {
        try {
            // On a JSONException the list gets no adapter and stays empty; if "data" is missing,
            // products also stays null.
            JSONObject dataObject = new JSONObject(data);
            products = dataObject.getJSONArray("data");
            adapter = new MagicStoreAdapter(products);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showLoader(final String message) {

        try {
            // Posted to the UI thread because handler messages and billing callbacks may call this
            // from elsewhere; the dialog must be touched on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.log("<<<<<<<< LOADER SHOW IN LOGIN SCREEN: " + message);
                    // Concatenating with "" turns a null message into the text "null" rather than
                    // passing null to the loader.
                    loaderDialog.show(message + "");


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateLoader(int value) {
        try {

            // Runs on the caller's thread; any exception from the loader is printed and ignored.
            loaderDialog.setState(value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String title, String message) {
        if (dialog == null) {
            // The first call builds and sizes the dialog; later calls skip straight to updating
            // its text and listener.
            dialog = new Dialog(this, R.style.Theme_Transparent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(R.layout.dialog_message);

            FrameLayout frameLayout = (FrameLayout) dialog
                    .findViewById(R.id.frmTopFrame);
            frameLayout.setPadding(scaleWidth(20), scaleHeight(20),
                    scaleWidth(20), scaleHeight(20));

            // The background keeps a 663:380 ratio; for example, with screenWidth 1080, bgWidth =
            // 1080*663/720 = 994 and bgHeight = 994*380/663 = 569.
            int bgWidth = scaleWidth(663);
            int bgHeight = bgWidth * 380 / 663;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog
                    .findViewById(R.id.frmMainFrame).getLayoutParams();
            params.width = bgWidth;
            params.height = bgHeight;

            View titleMessageHolder = dialog
                    .findViewById(R.id.llTitleMessageHolder);
            FrameLayout.LayoutParams contentFrameParams = (FrameLayout.LayoutParams) titleMessageHolder
                    .getLayoutParams();
            // The top margin scales with the background height; with bgHeight 569 it is 36*569/380
            // = 53.
            contentFrameParams.topMargin = 36 * bgHeight / 380;

            titleView = (TextView) dialog.findViewById(R.id.tvTitle);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    scaleWidth(36));
            titleView.setTypeface(appConfig.boldFont);

            int seperatorWidth = scaleWidth(400);
            // The separator keeps a 400:4 ratio, and each margin is five times its height; with
            // screenWidth 1080 it is 600 by 6 with margins of 30.
            int seperatorHeight = seperatorWidth * 4 / 400;
            View seperatorImage = dialog
                    .findViewById(R.id.ivSeperator);
            LinearLayout.LayoutParams seperatorParams = (LinearLayout.LayoutParams) seperatorImage
                    .getLayoutParams();
            seperatorParams.width = seperatorWidth;
            seperatorParams.height = seperatorHeight;
            seperatorParams.topMargin = 20 * seperatorHeight / 4;
            seperatorParams.bottomMargin = 20 * seperatorHeight / 4;

            descriptionView = (TextView) dialog.findViewById(R.id.tvDesc);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    scaleWidth(36));
            descriptionView.setTypeface(appConfig.regularFont);

            okButton = (Button) dialog.findViewById(R.id.btnOk);
            okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    scaleWidth(32));
            okButton.setTypeface(appConfig.boldFont);

            cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    scaleWidth(32));
            cancelButton.setTypeface(appConfig.boldFont);
            // Only the OK button is shown, so the dialog is a plain message box.
            cancelButton.setVisibility(View.GONE);



            int buttonWidth = scaleWidth(160);
            // Buttons keep a 160:70 ratio and sit slightly below the content; with screenWidth
            // 1080 the button is 240 by 105 and its bottom margin is -10*105/70 = -15.
            int buttonHeight = buttonWidth * 70 / 160;

            LinearLayout.LayoutParams okButtonParams = (LinearLayout.LayoutParams) okButton
                    .getLayoutParams();
            okButtonParams.width = buttonWidth;
            okButtonParams.height = buttonHeight;
            okButtonParams.bottomMargin = -10 * buttonHeight / 70;

            FrameLayout.LayoutParams cancelButtonParams = (FrameLayout.LayoutParams) cancelButton
                    .getLayoutParams();
            cancelButtonParams.width = scaleWidth(70);
            cancelButtonParams.height = buttonHeight;
        }
        if (dialog != null && dialog.isShowing()) {
            // An already visible message is dismissed first, so the new title and text replace it
            // instead of stacking.
            dialog.dismiss();
        }

        titleView.setText(title);
        descriptionView.setText(message);
        // The listener is replaced on every call and only plays the click sound and closes the
        // dialog.
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickSound.play();
                dialog.dismiss();
            }
        });
        // isFinishing() blocks showing the dialog on an activity that is closing, since its window
        // may already be gone.
        if (dialog != null && !isFinishing() && !dialog.isShowing()) {
            // The window is made non-focusable while it is shown so that showing it does not take
            // focus and bring back the system bars before the activity's immersive flags are
            // copied across.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            // copy the activity's system UI visibility to the dialog
            dialog.getWindow().getDecorView()
                    .setSystemUiVisibility(
                            getWindow().getDecorView().getSystemUiVisibility());
            // make the dialog focusable again
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }
    }


    /**
     * Scales a length given for a 1280-high reference layout. For example, with screenHeight 1920,
     * scaleHeight(20) gives 30.
     */
    private int scaleHeight(int height) {
        // Multiplication happens before the integer division, so only the final result is
        // truncated.
        return appConfig.screenHeight * height / 1280;
    }

    /**
     * Scales a length given for a 720-wide reference layout. For example, with screenWidth 1080,
     * scaleWidth(36) gives 54.
     */
    private int scaleWidth(int width) {
        return appConfig.screenWidth * width / 720;
    }

    private void layoutViews() {

        // The store frame keeps a 663:550 ratio; with screenWidth 1080 it is 994 wide and
        // 994*550/663 = 824 high.
        int mainFrameWidth = scaleWidth(663);
        int mainFramHeight = mainFrameWidth * 550 / 663;
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) findViewById(R.id.frmMainFrame)
                .getLayoutParams();
        frameParams.width = mainFrameWidth;
        frameParams.height = mainFramHeight;


        int titleWidth = scaleWidth(368);
        // The title banner keeps a 368:108 ratio and overlaps the frame top; with screenWidth 1080
        // it is 552 by 162 with topMargin -30*162/108 = -45.
        int titleHeight = titleWidth * 108 / 368;
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) findViewById(R.id.tvTitle)
                .getLayoutParams();
        titleParams.width = titleWidth;
        titleParams.height = titleHeight;
        titleParams.topMargin = -30 * titleHeight / 108;

        FrameLayout.LayoutParams recyclerViewParam = (FrameLayout.LayoutParams) recyclerView
                .getLayoutParams();

        // The list starts below the banner; with titleHeight 162 its top margin is 70*162/108 =
        // 105.
        recyclerViewParam.topMargin = 70 * titleHeight / 108;

        int closeButtonWidth = scaleWidth(70);


        FrameLayout.LayoutParams closeButtonParams = (FrameLayout.LayoutParams) closeButton
                .getLayoutParams();
        // The close button is square, using the scaled width for both sides; that is 105 for
        // screenWidth 1080.
        closeButtonParams.height = closeButtonWidth;
        closeButtonParams.width = closeButtonWidth;


    }

    private void bindViews() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frmToppestFrame);
        frameLayout.setPadding(scaleHeight(20), scaleWidth(20),
                scaleHeight(20), scaleWidth(20));
        // This local is the activity's own title view, which is separate from the dialog's
        // titleView field.
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleWidth(36));
        titleView.setTypeface(appConfig.boldFont);
        closeButton = (Button) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        // recyclerView is read later by layoutViews and loadProducts, so this method must run
        // first.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void createHandler() {
        // Created inside onCreate, so the handler is bound to the main thread's looper and its
        // cases run on the UI thread.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {

                    // show the loader with the message from the JSON payload
                    case 70:
                        try {
                            // msg.obj must be a JSON string with a "message" key; otherwise the
                            // exception is printed and no loader appears.
                            JSONObject jsonObject = new JSONObject(msg.obj
                                    .toString());
                            String loaderMessage = jsonObject
                                    .getString("message");
                            showLoader(loaderMessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;


                    case 71:
                        // Passes 0 to the loader's setState.
                        updateLoader(0);
                        break;

                    default:
                        // With no PlayingScreen handler, any message other than 70 or 71 is
                        // dropped.
                        if(PlayingScreen.uiHandler!=null) {

                            Message message=new Message();
                            // A copy is sent because the original Message is still being
                            // dispatched and is recycled afterwards, so it cannot be queued again.
                            message.copyFrom(msg);
                            PlayingScreen.uiHandler.sendMessage(message);
                        }
                        break;
                }
                // Returning false lets Handler.handleMessage also run, which does nothing for a
                // plain Handler.
                return false;
            }
        });
    }

    private void setupFullscreen() {
        // Below KitKat nothing here runs and the system bars stay as the theme sets them.
        sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    // hide nav bar
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    // hide status bar
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Whenever the system clears the fullscreen bit, for example when the
                            // user swipes the bars in, the full immersive set is applied again.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView
                                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                // hide nav bar
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                // hide status bar
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }
                        }
                    });
        }

    }

    /**
     * The immersive flags need API 19; the sdkVersion check limits this call to those devices.
     */
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after the purchase screen or a dialog closes, reapplies
        // immersive mode, which the system may have reset.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // hide status bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * Time of the last accepted click on the elapsedRealtime clock; with an accepted click at 5000
     * ms, a click at 5800 is ignored and one at 6000 is accepted.
     */
    private long lastClickTime = 0;
    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        // The timestamp is updated before the view check, so any click through this listener
        // starts a new one-second window.
        lastClickTime = SystemClock.elapsedRealtime();
        if(view==closeButton){
            ClickSound.play();
            finish();
            // Called right after finish(), this swaps the close animation: no enter animation for
            // the screen below and a slide to the right for this one.
            overridePendingTransition(0,android.R.anim.slide_out_right);

        }

    }

    private void setupBilling() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);
        // Setup finishes asynchronously; only after it succeeds is the inventory queried, so
        // leftover purchases are consumed before new ones are made.
        billingHelper
                .startSetup(new BillingHelper.OnSetupFinishedListener() {

                    @Override
                    public void onSetupFinished(BillingResult paramBillingResult) {

                        if (!paramBillingResult.isSuccess()) {
                            showDialog("Error", "Problem setting up in-app billing: " + paramBillingResult);
                            return;
                        }
                        try {

                            billingHelper.queryInventoryAsync(inventoryListener);

                        } catch (Exception e) {
                            // An exception thrown while starting the query is reduced to a generic
                            // error message.
                            showDialog("Error", "Problem setting up In-App Billing");
                        }
                    }
                });
    }

    /**
     * Invoked when the flow started from a buy button completes, routed back through
     * onActivityResult.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase info) {
            if (result.isFailure()) {
                // Any failure, including a user cancel, shows the same cancelled message.
                showDialog("Alert", "Your transaction is cancelled!");
            } else {
                for (int i = 0; i < products.length(); i++) {
                    try {
                        String pID = products.getJSONObject(i).getString("InAppId");
                        // The purchased SKU is matched case-insensitively against each product's
                        // "InAppId"; the product's "_id" is what gets reported as the plan.
                        if (info.getSku().equalsIgnoreCase(pID)) {
                            // When the order id is empty, the purchase token is sent in its place
                            // so the report still carries an identifier.
                            if (info.getOrderId().equals("")) {
                                sendPurchaseToServer(info.getToken(), products.getJSONObject(i).getString("_id"), info);
                            } else {
                                sendPurchaseToServer(info.getOrderId(), products.getJSONObject(i).getString("_id"), info);
                            }

                            // Consuming after reporting releases the SKU so the same bundle can be
                            // bought again.
                            billingHelper.consumeAsync(info, consumeListener);

                        }

                    } catch (JSONException e) {
                        // A product with bad JSON is skipped and the loop moves on to the next.
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    /**
     * An inner class so rows can reach the scaling helpers, fonts, billingHelper and
     * purchaseListener of the activity.
     */
    public class MagicStoreAdapter extends RecyclerView.Adapter<MagicStoreAdapter.MagicViewHolder> {
        private JSONArray items = new JSONArray();

        public MagicStoreAdapter(JSONArray items) {
            this.items = items;
        }

        private void layoutItem(View view) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.findViewById(R.id.llContainer).getLayoutParams();
            // Row height comes from the reference height; with screenHeight 1920, scaleHeight(80)
            // gives 120.
            params.height = scaleHeight(80);

            int magicIconWidth = scaleWidth(50);
            // The icon keeps a 50:46 ratio with a left margin of half its width; with screenWidth
            // 1080 it is 75 by 69 with margin 37.
            int magicIconHeight = magicIconWidth * 46 / 50;
            LinearLayout.LayoutParams icParams = (LinearLayout.LayoutParams) view.findViewById(R.id.ivMagicIcon).getLayoutParams();
            icParams.width = magicIconWidth;
            icParams.height = magicIconHeight;
            icParams.leftMargin = magicIconWidth * 25 / 50;


            int windIconWidth = scaleWidth(28);
            // The second icon keeps a 28:38 ratio; with screenWidth 1080 it is 42 by 57 with left
            // margin 42*20/28 = 30.
            int windIconHeight = windIconWidth * 38 / 28;
            LinearLayout.LayoutParams windparams = (LinearLayout.LayoutParams) view.findViewById(R.id.ivMagicWindIcon).getLayoutParams();
            windparams.width = windIconWidth;
            windparams.height = windIconHeight;
            windparams.leftMargin = windIconWidth * 20 / 28;


            int titleTextWidth = scaleWidth(170);
            LinearLayout.LayoutParams txtParams = (LinearLayout.LayoutParams) view.findViewById(R.id.tvMagics).getLayoutParams();
            txtParams.width = titleTextWidth;

            // With screenWidth 1080, titleTextWidth is 255 and this margin is 10*255/180 = 14.
            txtParams.leftMargin = 10 * titleTextWidth / 180;

            int recWidth = scaleWidth(62);
            int recHeight = recWidth * 52 / 62;
            LinearLayout.LayoutParams recParams = (LinearLayout.LayoutParams) view.findViewById(R.id.tvDicount).getLayoutParams();
            recParams.width = recWidth;
            recParams.height = recHeight;

            // The discount badge keeps a 62:52 ratio and overlaps its left neighbour; with
            // screenWidth 1080 it is 93 by 78 with margin -8*93/62 = -12.
            recParams.leftMargin = -8 * recWidth / 62;

            int priceWidth = scaleWidth(80);
            LinearLayout.LayoutParams priceParams = (LinearLayout.LayoutParams) view.findViewById(R.id.tvPrice).getLayoutParams();
            priceParams.width = priceWidth;

            // With screenWidth 1080 the price is 120 wide with a 75 left margin; the buy button
            // below keeps a 100:42 ratio, giving 150 by 63.
            priceParams.leftMargin = 50 * priceWidth / 80;

            int buyBtnWidth = scaleWidth(100);
            int buyBtnHeight = buyBtnWidth * 42 / 100;
            LinearLayout.LayoutParams buyParams = (LinearLayout.LayoutParams) view.findViewById(R.id.btnBuy).getLayoutParams();
            buyParams.width = buyBtnWidth;
            buyParams.height = buyBtnHeight;
        }

        @Override
        public int getItemCount() {
            // The count always follows the shared array, so rows match products exactly.
            return items.length();
        }


        @Override
        public MagicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(MagicViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(MagicViewHolder holder, int position) {
            try {
                // item is final so the click listener captures this row's own JSON object; the
                // listener is replaced on every bind because holders are recycled.
                final JSONObject item = items.getJSONObject(position);
                holder.coinsText.setText(item.getString("Coins") + " MAGICS");
                holder.priceText.setText(item.getString("Price") + "$");
                holder.buyButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ClickSound.play();
                        if (billingHelper != null) {
                            try {
                                // Rows with an empty "InAppId" do nothing when tapped; 10001 is
                                // the request code that onActivityResult later hands back to the
                                // billing helper.
                                if (item.getString("InAppId").length() > 0) {
                                    try {
                                        billingHelper.launchPurchaseFlow(
                                                Activity_MagicStore.this,
                                                item.getString("InAppId"),
                                                10001, purchaseListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public MagicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View v;
            // attachToRoot is false because RecyclerView attaches row views itself; the parent is
            // passed only so the layout params resolve.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_magic_store, parent, false);

            return new MagicViewHolder(v);
        }


        /**
         * Fonts, text sizes and the whole row layout are set once when a holder is created, not on
         * each bind.
         */
        public class MagicViewHolder extends RecyclerView.ViewHolder {
            public FrameLayout parentLayout;
            public TextView coinsText;
            public TextView discountText;
            public TextView priceText;
            public Button buyButton;

            public MagicViewHolder(View itemView) {
                super(itemView);
                parentLayout = (FrameLayout) itemView.findViewById(R.id.parentLayout);
                parentLayout.setPadding(0, scaleHeight(10), 0, 0);
                coinsText = (TextView) itemView.findViewById(R.id.tvMagics);
                coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                coinsText.setTypeface(appConfig.regularFont);

                discountText = (TextView) itemView.findViewById(R.id.tvDicount);
                discountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                discountText.setTypeface(appConfig.regularFont);

                priceText = (TextView) itemView.findViewById(R.id.tvPrice);
                priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                priceText.setTypeface(appConfig.regularFont);

                buyButton = (Button) itemView.findViewById(R.id.btnBuy);
                buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
                buyButton.setTypeface(appConfig.regularFont);

                layoutItem(itemView);
            }
        }
    }


    /**
     * Runs after billing setup; it looks for products still owned from an earlier purchase that
     * was never consumed.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inv) {

            if (result.isFailure()) {
                // A failed query shows the same message as a cancelled purchase.
                showDialog("Alert", "Your transaction is cancelled!");
            } else {
                if (products != null) {
                    for (int i = 0; i < products.length(); i++) {
                        try {
                            String pID = products.getJSONObject(i).getString("InAppId");
                            // consume a purchase that is still owned
                            if (inv.getPurchase(pID) != null && inv.hasPurchase(pID)) {
                                billingHelper.consumeAsync(inv.getPurchase(pID), consumeListener);
                                // Returning stops the whole scan, so each query consumes at most
                                // one owned product.
                                return;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
    BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            // A successful consume gives no message; only failures are shown.
            if (!result.isSuccess()) {
                showDialog("Error", "Error while consuming: " + result);
            }
        }
    };

    public void sendPurchaseToServer(String orderId, String planId, Purchase purData){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("OrderId", orderId);
            jsonObject.put("PlanId", planId);
            // StoreType is always "coin_store" here; PurData and Signature come straight from the
            // Purchase.
            jsonObject.put("StoreType", "coin_store");
            jsonObject.put("PurData", purData.getPurchaseData());
            jsonObject.put("Signature", purData.getSignature());
        } catch (JSONException e) {
            // If a put fails, the keys added before it are still sent.
            e.printStackTrace();
        }
        // Called by purchaseListener before the purchase is consumed.
        Analytics.send(jsonObject, "HP");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first so a purchase flow can finish and reach
        // purchaseListener; only results it does not handle go to the default implementation.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
