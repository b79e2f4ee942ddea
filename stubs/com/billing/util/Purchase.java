// Stand-in for the in-app billing service (no store here): it answers unpaid. Only a test's own
// call sets a paid or an owned purchase; nothing checks a signature.
package com.billing.util;

public class Purchase {
    private final String sku, orderId, token, purchaseData, signature;

    public Purchase(String sku, String orderId, String token, String purchaseData, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
