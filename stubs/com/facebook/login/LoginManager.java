// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    // the login's answer, set by a test; null reports a cancel
    public static LoginResult result;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    // Answers the registered callback after the call returns.
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Answers without a login activity or CallbackManager, unlike the SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                if (result != null)
                    callback.onSuccess(result);
                else
                    callback.onCancel();
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
