// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Handles no result, unlike the SDK.
                    return false;
                }
            };
        }
    }
}
