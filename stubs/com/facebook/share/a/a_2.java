// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook.share.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {
    // every request shown, in order
    public static final List<GameRequestContent> shown = new ArrayList<GameRequestContent>();

    private com.facebook.g<a_3> callback;

    public a_2(Activity activity) {
    }

    public void a(com.facebook.d_2 callbackManager, com.facebook.g<a_3> callback) {
        this.callback = callback;
    }

    // Answers the registered callback after the call returns, naming the request's recipients.
    public void a(final GameRequestContent content) {
        shown.add(content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new a_3(Arrays.asList(content.to.split(","))));
            }
        });
    }

    public static class a_3 {
        public final List<String> recipients;

        a_3(List<String> recipients) {
            this.recipients = recipients;
        }
    }
}
