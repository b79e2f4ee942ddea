// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

public class f {
    private static final f instance = new f();
    // the login's answer, set by a test; null reports a cancel
    public static g result;

    private com.facebook.g<g> callback;

    public static f a() {
        return instance;
    }

    // Answers the registered callback after the call returns.
    public void a(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (result != null)
                    callback.a(result);
                else
                    callback.a();
            }
        });
    }

    public void a(com.facebook.d_2 callbackManager, com.facebook.g<g> callback) {
        this.callback = callback;
    }
}
