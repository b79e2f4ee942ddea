// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook;

public class q {
    private final String body;

    q(String body) {
        this.body = body;
    }

    public String c() {
        return body;
    }

    @Override
    public String toString() {
        return body;
    }
}
