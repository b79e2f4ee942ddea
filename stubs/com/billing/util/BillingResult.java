// Stand-in for the in-app billing service (no store here): it answers unpaid. Only a test's own
// call sets a paid or an owned purchase; nothing checks a signature.
package com.billing.util;

public class BillingResult {
    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
