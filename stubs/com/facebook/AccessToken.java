// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook;

public class AccessToken {
    // the current token: null until a test sets one
    public static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /**
     * Login success does not set this here; the SDK sets it.
     */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public String getToken() {
        return token;
    }
}
