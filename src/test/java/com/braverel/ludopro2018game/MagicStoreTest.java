/*
 * Exercises Activity_MagicStore, opened with a product list as its data extra. BillingHelper's
 * static fields steer the billing the screen sees: paid is the purchase a buy returns, owned holds
 * purchases waiting to be consumed, and setupFails makes billing setup fail. GameTestBase resets
 * all three after each test. Tests read the rows, the HP reports the game server records, and the
 * text of the latest message dialog through message().
 */
package com.braverel.ludopro2018game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.billing.util.BillingHelper;
import com.billing.util.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MagicStoreTest extends GameTestBase {

    private Activity_MagicStore open(String data) throws Exception {
        Activity_MagicStore store = Robolectric.buildActivity(Activity_MagicStore.class,
                new Intent().putExtra("data", data)).setup().get();
        waitFor(() -> true);
        return store;
    }

    private Activity_MagicStore openProducts() throws Exception {
        // Opens with the reply the server holds for MGS, the same list a real MGS request would
        // bring back.
        return open(server.replies.get("MGS"));
    }

    private static View row(Activity_MagicStore store, int position) {
        return row((RecyclerView) store.findViewById(R.id.recycler_view), position);
    }

    // The text of the store's message dialog, or null when none showed.
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tvDesc);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void rowsShowMagicsAndPrice() throws Exception {
        // Third product of that reply: the coin count is followed by " MAGICS" and the price by
        // "$".
        View row = row(openProducts(), 2);
        assertEquals("3000 MAGICS", ((TextView) row.findViewById(R.id.tvMagics)).getText().toString());
        assertEquals("4.99$", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndSendsNothing() throws Exception {
        // BillingHelper.paid is still null, so the buy ends with no purchase and shows the cancel
        // message.
        Activity_MagicStore store = openProducts();
        row(store, 0).findViewById(R.id.btnBuy).performClick();
        waitFor(() -> message() != null);
        assertEquals("Your transaction is cancelled!", message());
        // Gives a late report time to reach the server before checking that none arrived.
        Thread.sleep(200);
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void paidPurchaseIsReportedWithOrderIdOrTokenAndConsumed() throws Exception {
        Activity_MagicStore store = openProducts();
        // This purchase has an empty order id, so its report must carry the token as OrderId. The
        // second purchase has "GPA.1", which is sent unchanged. Row 1 maps to plan p2 and row 0 to
        // p1.
        BillingHelper.paid = new Purchase("magic_1200", "", "token-1", "{\"productId\":\"magic_1200\"}", "sig-1");
        row(store, 1).findViewById(R.id.btnBuy).performClick();
        waitFor(() -> server.received.size() == 1);
        BillingHelper.paid = new Purchase("magic_500", "GPA.1", "token-2", "{}", "sig-2");
        row(store, 0).findViewById(R.id.btnBuy).performClick();
        waitFor(() -> server.received.size() == 2);

        JSONObject report = requests("HP").get(0);
        assertEquals("token-1 p2 coin_store sig-1", report.getString("OrderId") + " " + report.getString("PlanId")
                + " " + report.getString("StoreType") + " " + report.getString("Signature"));
        assertEquals("{\"productId\":\"magic_1200\"}", report.getString("PurData"));
        assertEquals("GPA.1 p1", requests("HP").get(1).getString("OrderId") + " " + requests("HP").get(1).getString("PlanId"));
        // Both paid purchases must be consumed, leaving owned empty, and success shows no message
        // dialog.
        waitFor(BillingHelper.owned::isEmpty);
        assertNull(message());
    }

    @Test
    public void productWithoutInAppIdStartsNoPurchase() throws Exception {
        // A product whose InAppId is empty gives its buy button nothing to purchase, so no dialog
        // appears.
        Activity_MagicStore store = open("{\"data\":[{\"_id\":\"p9\",\"Coins\":\"1\",\"Price\":\"0\",\"InAppId\":\"\"}]}");
        row(store, 0).findViewById(R.id.btnBuy).performClick();
        waitFor(() -> true);
        assertNull(message());
    }

    @Test
    public void purchaseStillOwnedAtStartIsConsumed() throws Exception {
        // A purchase already owned when the store opens must be consumed during billing setup.
        BillingHelper.owned.put("magic_3000", new Purchase("magic_3000", "GPA.2", "token-3", "{}", "sig-3"));
        openProducts();
        waitFor(BillingHelper.owned::isEmpty);
    }

    @Test
    public void billingSetupFailureShowsTheError() throws Exception {
        BillingHelper.setupFails = true;
        openProducts();
        assertTrue(message().startsWith("Problem setting up in-app billing: "));
    }

    @Test
    public void dataThatIsNotAProductListLeavesTheListEmptyAndCloseCloses() throws Exception {
        // A data field holding an object instead of a list leaves the RecyclerView without an
        // adapter. Close still works.
        Activity_MagicStore store = open("{\"data\":{}}");
        assertNull(((RecyclerView) store.findViewById(R.id.recycler_view)).getAdapter());
        tap(store.findViewById(R.id.btnClose));
        assertTrue(store.isFinishing());
    }
}
