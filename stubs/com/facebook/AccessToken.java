// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook;

public class AccessToken {
    // the current token: null until a test sets one
    public static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken a() {
        return current;
    }

    public String b() {
        return token;
    }
}
