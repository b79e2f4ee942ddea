// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
