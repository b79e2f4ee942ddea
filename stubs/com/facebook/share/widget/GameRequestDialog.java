// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    // every request shown, in order
    public static final List<GameRequestContent> shown = new ArrayList<GameRequestContent>();

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    // Answers the registered callback with a result after the call returns.
    public void show(final GameRequestContent content) {
        shown.add(content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds here; in the SDK the user may cancel.
                callback.onSuccess(new Result());
            }
        });
    }

    public static final class Result {
    }
}
