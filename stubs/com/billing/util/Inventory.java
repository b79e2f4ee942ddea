// Stand-in for the in-app billing service (no store here): it answers unpaid. Only a test's own
// call sets a paid or an owned purchase; nothing checks a signature.
package com.billing.util;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
