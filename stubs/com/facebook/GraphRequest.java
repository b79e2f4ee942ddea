// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    // answers by path, registered by a test; any other path answers an empty response
    public static final Map<String, String> answers = new HashMap<String, String>();

    private final String path;
    private final b_2 callback;

    public GraphRequest(AccessToken token, String path, Bundle parameters, r method, b_2 callback) {
        this.path = path;
        this.callback = callback;
    }

    public void j() {
        String answer = answers.get(path);
        callback.a(new q(answer == null ? "{}" : answer));
    }

    public interface b_2 {
        void a(q response);
    }
}
