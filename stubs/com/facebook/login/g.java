// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class g {
    private final AccessToken token;
    private final Set<String> declined;

    public g(AccessToken token, Set<String> declined) {
        this.token = token;
        this.declined = declined;
    }

    public AccessToken a() {
        return token;
    }

    // declined permissions
    public Set<String> c() {
        return declined;
    }
}
