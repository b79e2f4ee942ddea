// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken token;
    private final Set<String> declined;

    public LoginResult(AccessToken token, Set<String> declined) {
        this.token = token;
        this.declined = declined;
    }

    public AccessToken getAccessToken() {
        return token;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return declined;
    }
}
