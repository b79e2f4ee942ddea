// Stand-in for the in-app billing service (no store here): it answers unpaid. Only a test's own
// call sets a paid or an owned purchase; nothing checks a signature.
package com.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {
    public static boolean setupFails;
    // what the next purchase flow for its product answers; null: the flow fails
    public static Purchase paid;
    // purchases owned and not yet consumed, by product id
    public static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private final Handler main = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        final BillingResult result = setupFails ? new BillingResult(3, "Billing service unavailable")
                : new BillingResult(0, "Setup successful");
        main.post(() -> listener.onSetupFinished(result));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(new HashMap<String, Purchase>(owned));
        main.post(() -> listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refreshed"), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final OnPurchaseFinishedListener listener) {
        final Purchase purchase = paid != null && paid.getSku().equals(sku) ? paid : null;
        main.post(() -> {
            if (purchase == null) {
                listener.onPurchaseFinished(new BillingResult(1, "User cancelled"), null);
            } else {
                owned.put(purchase.getSku(), purchase);
                listener.onPurchaseFinished(new BillingResult(0, "Purchase successful"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        main.post(() -> {
            owned.remove(purchase.getSku());
            listener.onConsumeFinished(purchase, new BillingResult(0, "Consumed " + purchase.getSku()));
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }
}
