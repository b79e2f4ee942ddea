// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    // answers by path, registered by a test; any other path answers an empty response
    public static final Map<String, String> answers = new HashMap<String, String>();

    private final String path;
    private final Callback callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.path = path;
        this.callback = callback;
    }

    public void executeAsync() {
        String answer = answers.get(path);
        // Answers inline, unlike the SDK's asynchronous network call.
        callback.onCompleted(new GraphResponse(answer == null ? "{}" : answer));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
