// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook;

public class GraphResponse {
    private final String body;

    GraphResponse(String body) {
        this.body = body;
    }

    public String getRawResponse() {
        return body;
    }

    @Override
    public String toString() {
        return body;
    }
}
